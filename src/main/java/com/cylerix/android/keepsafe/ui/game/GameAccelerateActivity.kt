/*
 * Shows the user's saved games in a three-column grid, along with RAM usage and a live ping
 * rating, and launches a chosen game through an animation screen once usage access is granted.
 * Game rows come from GameDaoHelper on a background thread, where uninstalled apps are pruned or a
 * first list is seeded from a cached list. They are then rendered with a trailing "GAME_ADD" entry
 * that opens the add screen. Permission flows share toSetting, pendingGame, guide2Dialog and
 * timer: a guide dialog sends the user to system settings, a one-second Timer polls for the grant,
 * and onResume stops polling and launches any pending game. A do-not-disturb switch is persisted
 * in SPHelper and needs notification-listener access before it can be turned on.
 */
package com.cylerix.android.keepsafe.ui.game

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepclean.adapter.GameGridAdapter
import com.cylerix.android.keepclean.adapter.holder.GameItemHolder
import com.cylerix.android.keepclean.ui.dialog.GameAccelerateGuide1Dialog
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.constants.FileObserverCommand
import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper
import com.cylerix.android.keepsafe.data.model.GameModel
import com.cylerix.android.keepsafe.data.net.model.GameListModel
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.event.GameEvent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.GameAccelerateGuide2Dialog
import com.cylerix.android.keepsafe.ui.dialog.GameAccelerateGuide3Dialog
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.ui.setting.FeedbackActivity
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.IntentUtil
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.NetPingManager
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.createGameShortcut
import com.cylerix.android.keepsafe.util.getMissingUsagePermissions
import com.cylerix.android.keepsafe.util.getMissingPermissions
import com.cylerix.android.keepsafe.util.getNotificationName
import com.cylerix.android.keepsafe.util.isUsageAccessAvailable
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsafe.widget.GameItemGridDecoration
import com.cylerix.android.keepsafe.widget.GameTitlePop
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.ConvertUtils
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

/**
 * Implements the grid's item-click listener and the title popup's callback, so both the adapter
 * and GameTitlePop call back into this activity.
 */
class GameAccelerateActivity : BaseActivity(), GameItemHolder.OnGameItemClickListener, GameTitlePop.OnGameTitlePopCallBack {

    private var gameAdapter: GameGridAdapter? = null
    private var daoHelper: GameDaoHelper? = null
    /**
     * Permission polling timer; non-null means a poll is running, which startPermissionPolling
     * checks so it never starts a second one.
     */
    private var timer: Timer? = null
    private var netPingManager: NetPingManager? = null
    private var gameTitlePop: GameTitlePop? = null
    private var guide2Dialog: GameAccelerateGuide2Dialog? = null
    /**
     * Set when usage-access settings are opened; the poller brings this screen back only while it
     * is true, and onResume clears it.
     */
    private var toSetting: Boolean = false
    /**
     * Game tapped before usage access was granted; onResume launches it once no usage permissions
     * are missing, and a direct launch clears it.
     */
    private var pendingGame: GameModel? = null
    /**
     * Read from the launching intent; when true, the usage-access guide is shown shortly after
     * start.
     */
    private var needOpenPermission: Boolean = false
    var permissionDialog: PermissonSingleDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_game_accelerate_layout
    }

    override fun initExtra() {

    }

    override fun initData() {
        needOpenPermission = intent.getBooleanExtra("is_need_open_permission", false)

        val ramSize = CleanUtils.getInstance().getRamUsageText(false, true)
        findViewById<TextView>(R.id.tv_ram)?.text = ramSize.toString()

        initNetPing()

        daoHelper = GameDaoHelper()
        loadGameList()

        findViewById<CheckBox>(R.id.switch_note).isChecked = SPHelper.getInstance().getBoolean("game_accelerate_noti_clean_switch_on", false)

        // Delayed by 200 ms and re-checked against isFinishing so the guide is not shown on a
        // closing activity.
        if (needOpenPermission) {
            BaseApp.postDelayed({
                runOnUiThread {
                    if (isFinishing) {
                        return@runOnUiThread
                    }
                    // A stored package name becomes the pending game so it launches automatically
                    // after the grant; the key is cleared afterwards so a later start does not
                    // reuse it.
                    val gamePackageName = SPHelper.getInstance().getString("game_model_package_name", null as String?)
                    if (gamePackageName?.isNotEmpty() == true) {
                        pendingGame = daoHelper?.queryForPackageName(gamePackageName)
                    }
                    showUsagePermissionGuide()
                    SPHelper.getInstance().putString("game_model_package_name", null as String?)
                }
            }, 200)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("Gameturbo_Mainpage_Show")
        initTitleBar()

        titleBar.setSubPageTitle(R.string.GameAcceleration_Name)
        titleBar.setPageRightBtn(this, -1, R.string.boost_more)

        // Three columns; the same count is passed to setupGridDecoration so the spacing matches
        // the grid.
        val manager = GridLayoutManager(this, 3)
        gameAdapter = GameGridAdapter()

        findViewById<RecyclerView>(R.id.recyclerview)?.layoutManager = manager
        setupGridDecoration(3)
        findViewById<RecyclerView>(R.id.recyclerview)?.adapter = gameAdapter
    }

    override fun onClickRightBtn() {
        recordUpEvent("GameAcceleration_Main_More_Click")
        // The popup is created lazily once and reused; show is skipped while it is already
        // visible.
        if (gameTitlePop == null) {
            gameTitlePop = GameTitlePop(this, this)
        }
        if (gameTitlePop != null && gameTitlePop?.isShowing != true) {
            gameTitlePop?.show()
        }
    }

    private fun setupGridDecoration(column: Int) {
        val margin = resources.getDimensionPixelOffset(R.dimen.default_margin)
        val heigth = resources.getDimensionPixelOffset(R.dimen.value_60_dp)

        // Splits the leftover width into gaps with integer division; for example, a 1080 px screen
        // with 40 px margins and 180 px cells gives (1080 - 80 - 540) / ((3 - 1) * 3) = 76 px.
        val space = (DeviceUtils.getScreenWidth(applicationContext) - margin * 2 - heigth * column) / ((column - 1) * column)
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(GameItemGridDecoration(space, column))
    }

    override fun initListener() {

        //移除游戏
        gameAdapter?.setOnGameItemClickListener(this)

        //点击完成清除游戏列表上判断
        //移除游戏框完成按钮
        findViewById<Button>(R.id.btn_submit)?.setOnClickListener {
            toggleEditMode()
        }

        //勿扰框点击
        findViewById<FrameLayout>(R.id.ly_switch_note)?.setOnClickListener {
            // The target state is the opposite of the current check, so a checked box is turned
            // off without any permission check.
            val switchNoteChecked = !findViewById<CheckBox>(R.id.switch_note).isChecked
            if (findViewById<CheckBox>(R.id.switch_note).isChecked) {
                recordUpEvent("GameAcceleration_NoDistrub_Off_Click")
                updateSwitchNote(switchNoteChecked)
            } else {
                recordUpEvent("GameAcceleration_NoDistrub_On_Click")
                // Turning the switch on needs notification-listener access; without it, a
                // permission dialog is shown, and its confirm button opens the settings guide
                // instead of changing the switch.
                if (PermissionsHelper.hasPermissions(BaseApp.getInstance().context, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                    updateSwitchNote(switchNoteChecked)
                } else {
                    permissionDialog = PermissonSingleDialog().apply {
                        setPermissionName(getNotificationName(this@GameAccelerateActivity))
                        setOriginId(R.string.GameAcceleration_PermissionApplication)
                        if (!isFinishing) {
                            recordUpEvent("GameAcceleration_NoDistrub_Permission_Dialog_Show")
                            show(supportFragmentManager)
                        }
                        confirmClick = {
                            recordUpEvent("GameAcceleration_NoDistrub_Permission_Apply")
                            permissionDialog?.dismiss()
                            permissionDialog = null
                            showNotifyAccessGuide()
                        }
                    }
                }
            }
        }
    }

    /**
     * Persists the state first, then mirrors it on the checkbox; initData and onResume read the
     * same key back to restore it.
     */
    private fun updateSwitchNote(switchNoteChecked: Boolean) {
        Log.i("onResume", "onResume     switchNoteChecked:" + switchNoteChecked)
        SPHelper.getInstance().putBoolean("game_accelerate_noti_clean_switch_on", switchNoteChecked)
        findViewById<CheckBox>(R.id.switch_note).isChecked = switchNoteChecked
    }

    /**
     * A non-null icon shows the first guide with that game's icon; otherwise the third guide
     * receives the adapter size.
     */
    private fun showGuideDialog(icon: ByteArray?) {
        if (icon != null) {
            GameAccelerateGuide1Dialog(icon).show(supportFragmentManager)
        } else {
            GameAccelerateGuide3Dialog(gameAdapter?.size()).show(supportFragmentManager)
        }
    }

    /**
     * Builds a fresh guide dialog on each call; its confirm button dismisses it and opens
     * usage-access settings, and it starts usage polling only when isUsageAccessAvailable reports
     * true.
     */
    private fun showUsagePermissionGuide() {
        guide2Dialog = GameAccelerateGuide2Dialog()

        if (!isFinishing) {
            recordUpEvent("GameAcceleration_Usage_Permission_Dialog_Show")
            guide2Dialog?.show(supportFragmentManager)
        }

        guide2Dialog?.setConfirmClick {
            recordUpEvent("GameAcceleration_Usage_Permission_Apply")
            if (guide2Dialog != null) {
                guide2Dialog?.dismiss()
                guide2Dialog = null
            }
            requestUsagePermission()
            // 引导页增加轮询
            if (isUsageAccessAvailable(this)) {
                startPermissionPolling(false)
            }
        }
    }

    /**
     * Opens notification-listener settings, then 500 ms later shows the floating hint over the
     * settings screen and starts polling for the notification grant.
     */
    private fun showNotifyAccessGuide() {
        CleanPermissionHelper.openNotificationListenerSettings(this, 300)
        BaseApp.postDelayed({
            recordUpEvent("InformationProtection_NotifyaccessGuide_Show")
            FloatWindow.statusText = "InformationProtection_NotifyaccessGuide_Light_Click"
            FloatWindow.showPermissionView(BaseApp.getInstance().context)
            startPermissionPolling(true)
        }, 500)
    }

    private fun initNetPing() {
        netPingManager = NetPingManager(this, object : NetPingManager.IOnNetPingListener {
            override fun onPingResult(time: Long) {
                // Results arriving after the screen closes, or before the view exists, are
                // dropped.
                if (isDestroyed || isFinishing) return
                if (findViewById<TextView>(R.id.tv_net) == null) {
                    return
                }

                runOnUiThread {
                    // Up to 30 ms rates Excellent, up to 50 Good, up to 100 Ordinary, and anything
                    // higher Bad; for example, 45 ms displays "45 ms  " followed by the Good text.
                    val string = if (time <= 30) {
                        R.string.GameAcceleration_Excellent
                    } else if (time <= 50) {
                        R.string.GameAcceleration_Good
                    } else if (time <= 100) {
                        R.string.GameAcceleration_Ordinary
                    } else {
                        R.string.GameAcceleration_Bad
                    }
                    findViewById<TextView>(R.id.tv_net).text = time.toString() + " ms  " + getString(string)
                }
            }

            override fun onPingFail() {
                // Text is set through runOnUiThread so the update happens on the main thread
                // whatever thread delivers the callback.
                runOnUiThread { findViewById<TextView>(R.id.tv_net)?.text = getString(R.string.network_error) }
                L.log("tag", "无网络")
            }
        })
        netPingManager?.startPing()
    }

    /**
     * Reads the store on the io scheduler, delivers on the main thread and is bound to the
     * activity lifecycle; it runs at start and again after a successful add.
     */
    private fun loadGameList() {

        Observable.create(ObservableOnSubscribe<ArrayList<GameModel>> {
            var list: List<GameModel>? = daoHelper?.all
            // Saved games exist: each one whose package is no longer among the installed apps is
            // deleted, and then the list is re-read.
            if (list != null && list.isNotEmpty()) {
                val installedApps = DeviceUtils.getInstalledApps(applicationContext)
                list?.forEach { model ->
                    var uninstall = true
                    installedApps?.forEach {
                        if (it.packageName == model.packageName) {
                            uninstall = false
                        }
                    }
                    if (uninstall) {
                        daoHelper?.delete(model)
                    }
                }
                list = daoHelper?.all
            } else if (SPHelper.getInstance().getBoolean("is_first_add_game", false)) {
            } else {
                // First run: each installed app whose package name appears in the cached game_list
                // data is stored with its name, the current time and PNG icon bytes, and is logged
                // with event type 1.
                val gameListModel = SPHelper.getInstance().getObject("game_list", GameListModel::class.java)
                if (gameListModel != null) {
                    gameListModel.data?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        var count = 0
                        val installedApps = DeviceUtils.getInstalledApps(applicationContext)
                        installedApps.forEach {
                            if (gameListModel.data?.contains(it.packageName) == true) {
                                val model = GameModel(it.packageName, it.name, System.currentTimeMillis(), ConvertUtils.drawableToBytes(it.applicationInfo.loadIcon(packageManager), Bitmap.CompressFormat.PNG))
                                daoHelper?.insertGameModel(model)
                                count += 1
                                UpEventUtil.logBaseEvent(GameEvent.create(1, model.packageName))
                            }
                        }

                        list = daoHelper?.all

                        // The seeded flag is set only when at least one game was stored, so a
                        // device with no matches tries seeding again on the next load.
                        if (list != null && list!!.isNotEmpty()) {
                            SPHelper.getInstance().putBoolean("is_first_add_game", true)
                        }
                    }
                }
            }

            it.onNext(list as ArrayList<GameModel>)
        })
                .compose(bindToLifecycle<ArrayList<GameModel>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ArrayList<GameModel>> {
                    // Rebuilds the adapter from scratch on each load; the sentinel GAME_ADD model
                    // is appended last, so the add tile follows the games even when there are
                    // none.
                    gameAdapter?.clear()
                    if (it != null && it.isNotEmpty()) {
                        gameAdapter?.addAll(it)
                    }
                    gameAdapter?.add(GameModel("GAME_ADD"))

                    // The guide appears only on the first load that gets here, because the flag
                    // defaults to true and is cleared right after.
                    if (SPHelper.getInstance().getBoolean("game_accelerate_guide_show", true)) {
                        showGuideDialog(if ((it?.size ?: 0) > 0) it!![0]?.icon else null)
                        SPHelper.getInstance().putBoolean("game_accelerate_guide_show", false)
                    }
                }, Consumer<Throwable> { it.printStackTrace() })
    }

    override fun onItemClick(bean: GameModel) {
        // Order matters: the add tile is checked first, then edit mode, which deletes instead of
        // launching, then the usage-access check.
        if ("GAME_ADD" == bean.packageName) {
            startAddGameActivity()
        } else if (gameAdapter != null && gameAdapter?.del == true) {
            recordUpEvent("Gameturbo_Mainpage_Removegame")
            daoHelper?.deleteLocalApp(bean.packageName)
            gameAdapter?.remove(bean)
        } else if (getMissingUsagePermissions(this).isEmpty()) {
            pendingGame = null
            launchGame(bean)
        } else {
            // Remembered so onResume can launch it after the user grants access in settings.
            pendingGame = bean
            showUsagePermissionGuide()
        }
    }

    override fun onItemLongClick(data: GameModel) {
        toggleEditMode()
    }

    /**
     * Flips the adapter's delete mode, shows the edit bar only in that mode and redraws every
     * tile; long press and the done button both end up here.
     */
    private fun toggleEditMode() {
        gameAdapter?.let { adapter ->
            adapter.del = !adapter.del
            findViewById<LinearLayout>(R.id.ll_edt)?.let { ly ->
                ly.visibility = if (adapter.del) View.VISIBLE else View.GONE
            }

        }
        gameAdapter?.notifyDataSetChanged()
    }

    private fun startAddGameActivity() {
        recordUpEvent("GameAcceleration_Main_AddGame_Click")
        // A RESULT_OK return for ADD_REQUEST makes onActivityResult reload the list.
        startActivityForResult(Intent(this, GameListActivity::class.java), ADD_REQUEST)
    }

    /**
     * Runs immediately and then every 1000 ms on the Timer's own thread until the awaited
     * permission appears. onResume cancels it, so polling lasts only while the user is away in
     * settings.
     */
    private fun startPermissionPolling(isNotification: Boolean) {
        if (timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // Notification mode: once access exists, it stops the timer, turns the
                    // do-not-disturb switch on in storage and starts this activity again to bring
                    // it forward.
                    if (isNotification) {
                        if (PermissionsHelper.hasPermissions(BaseApp.getInstance().context, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                            if (timer != null) {
                                timer?.cancel()
                                timer = null
                            }
                            recordUpEvent("GameAcceleration_NoDistrub_Permission_Enable")
                            SPHelper.getInstance().putBoolean("game_accelerate_noti_clean_switch_on", true)

                            FloatWindow.dismissPermissionViewDelayed(this@GameAccelerateActivity)
                            val intent = Intent(this@GameAccelerateActivity, this@GameAccelerateActivity.javaClass)
                            startActivity(intent)
                            return
                        }
                    }
                    // Usage mode: when no usage permissions are missing, it stops the timer and
                    // posts the UI work to the main thread, because TimerTask runs off it.
                    if (!isNotification && getMissingUsagePermissions(this@GameAccelerateActivity).size == 0) {
                        if (timer != null) {
                            timer?.cancel()
                            timer = null
                        }
                        recordUpEvent("GameAcceleration_Usage_Permission_Enable")
                        BaseApp.post({
                            if (!isFinishing) {
                                if (null != guide2Dialog) {
                                    guide2Dialog?.dismiss()
                                    guide2Dialog = null
                                }
                                FloatWindow.dismissPermissionViewDelayed(this@GameAccelerateActivity)

                                // Only a grant reached through requestUsagePermission syncs the
                                // switch, posts a FileObserverCommand on RxBus, finishes the
                                // settings activity started for CODE_REQUEST_USAGE and brings this
                                // screen back.
                                if (toSetting) {
                                    updateSwitchNote(SPHelper.getInstance().getBoolean("game_accelerate_noti_clean_switch_on", false))
                                    toSetting = false
                                    RxBus.getInstance().post(FileObserverCommand())
                                    finishActivity(CODE_REQUEST_USAGE)

                                    L.log("CODE_REQUEST_USAGE finish return main")

                                    val intent = Intent(this@GameAccelerateActivity, this@GameAccelerateActivity.javaClass)
                                    startActivity(intent)
                                }
                            }
                        })
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * Sets toSetting so the poller and onResume know settings were opened; the floating hint
     * appears 500 ms later unless the activity is finishing.
     */
    private fun requestUsagePermission() {
        PermissionsHelper.openUsageAccessSettings(this, CODE_REQUEST_USAGE)
        toSetting = true
        BaseApp.postDelayed({
            if (isFinishing) return@postDelayed
            FloatWindow.showPermissionView(this)
        }, 500)
    }

    /**
     * Logs event type 2 for the game and hands it to the animation activity with from_type 0 under
     * key_game.
     */
    private fun launchGame(gameModel: GameModel?) {
        recordUpEvent("GameAcceleration_Main_LaunchGame_Click")
        recordUpEvent("Gameturbo_Mainpage_Opengame")
        UpEventUtil.logBaseEvent(GameEvent.create(2, gameModel?.packageName))
        val intent = Intent(this, GameAccelelrateAnimalActivity::class.java)
        intent.putExtra("from_type", 0)
        intent.putExtra("key_game", gameModel)
        startActivity(intent)
    }

    override fun onTitleSelected(bean: String) {
        // Menu entries are matched by their localized text, so these strings must equal the ones
        // GameTitlePop passes back.
        if (bean.equals(getString(R.string.GameAcceleration_CreateShortcut))) {
            recordUpEvent("GameAcceleration_More_CreateShortcut_Click")
            if (createGameShortcut(this@GameAccelerateActivity)) {
                recordUpEvent("Gameturbo_Mainpage_lnk")
                ToastUtils.showToast(R.string.GameAcceleration_ShortCut_Ok)
            } else {
                ToastUtils.showToast(R.string.GameAcceleration_ShortCut_No)
            }
        } else if (bean.equals(getString(R.string.GameAcceleration_Feedback))) {
            recordUpEvent("GameAcceleration_More_Feedback_Click")
            // Falls back to FeedbackActivity when IntentUtil.openFeedback returns false.
            if (!IntentUtil.openFeedback(this)) {
                openActivity(FeedbackActivity::class.java)
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back from settings hides the floating permission hint.
        FloatWindow.dismissPermissionViewDelayed(BaseApp.getInstance().context)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log(TAG, "onResume,toSetting的值为:" + toSetting)
        // Stops any permission polling on return, since the user is back on this screen.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        findViewById<CheckBox>(R.id.switch_note).isChecked = SPHelper.getInstance().getBoolean("game_accelerate_noti_clean_switch_on", false)
        if (toSetting) {
            getMissingPermissions(this).size
            toSetting = false
        }
        // Launches the game tapped before the grant once usage access is complete, then clears it
        // so it runs only once.
        if (pendingGame != null && getMissingUsagePermissions(this).isEmpty()) {
            launchGame(pendingGame)
            pendingGame = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_REQUEST && resultCode == Activity.RESULT_OK) {
            loadGameList()
        }
    }

    override fun onStop() {
        super.onStop()
        // Ping stops only when the activity is finishing, so it keeps running while the screen is
        // merely stopped.
        if (isFinishing) {
            netPingManager?.stopPing()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so a running poll does not outlive the activity.
        timer?.cancel()
        timer = null
    }

    companion object {
        /**
         * Request codes: ADD_REQUEST for the add-game screen, CODE_REQUEST_USAGE for usage-access
         * settings, which the poller later finishes.
         */
        private const val ADD_REQUEST = 384
        private const val CODE_REQUEST_USAGE = 10086
    }

}
