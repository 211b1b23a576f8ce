/*
 * Lists installed apps so the user can mark which ones count as games, storing each choice through
 * GameDaoHelper. updateList builds and sorts the app list on an io thread, then hands it to the
 * adapter on the main thread. The add and remove callbacks write or delete the stored record,
 * refresh only the touched row and set RESULT_OK for the caller. Leaving through the title bar or
 * the system back key first runs the relock step chosen by the launch source.
 */
package com.cylerix.android.keepsafe.ui.game

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.skyunion.bonus.R
import com.cylerix.android.keepclean.adapter.GameListAdapter
import com.cylerix.android.keepclean.adapter.GameListItemListener
import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper
import com.cylerix.android.keepsafe.data.model.GameModel
import com.cylerix.android.keepsafe.data.net.model.GameListModel
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.event.GameEvent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ToastUtils
import com.skyunion.android.base.common.UserHelper
import com.skyunion.android.base.model.AppInfo
import com.skyunion.android.base.utils.ConvertUtils
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.LockUtil
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class GameListActivity : BaseActivity(), GameListItemListener {

    /**
     * Stays null until initView runs, and every use goes through ?., so a load that finishes
     * before then is dropped.
     */
    private var adapter: GameListAdapter? = null
    private var daoHelper: GameDaoHelper? = null
    private var selectedInfo: AppInfo? = null
    /**
     * -1 means no row is pending; addGame resets it to -1 after each add.
     */
    private var pendingPosition: Int = -1
    /**
     * Launch source read from the "from_type" extra; a missing extra gives 0, which selects no
     * relock in applyLockForSource.
     */
    private var fromType: Int? = null

    override fun initExtra() {
    }

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_game_list_layout
    }

    override fun initData() {
        // The helper must exist before updateList, because its sort comparator calls hasGame on
        // it.
        fromType = intent?.getIntExtra("from_type", 0)
        daoHelper = GameDaoHelper()
        updateList()
    }

    @SuppressLint("CheckResult")
    private fun updateList() {
        showLoading()
        // Emits one sorted list; a failure anywhere in the block goes to the error branch instead.
        Observable.create(ObservableOnSubscribe<List<AppInfo>> { emitter ->
            val appInfoList = DeviceUtils.getInstalledApps(
                    applicationContext)
            val gameModel = SPHelper.getInstance().getObject("game_list", GameListModel::class.java)
            // Worked case: A is stored, B is not stored but appears in the saved list, and C is
            // neither. The result is B, C, A, because false sorts before true for both keys.
            if (gameModel?.data != null && gameModel.data.isNotEmpty()) {
                // Apps not yet added come first, then those listed in the saved game list
                appInfoList.sortWith(compareBy({ daoHelper?.hasGame(it?.packageName) }, { !gameModel.data.contains(it.packageName) }))
            } else {
                // Sorting is only needed when at least two apps exist.
                if (appInfoList.size > 1) {
                    appInfoList.sortBy { daoHelper?.hasGame(it?.packageName) }
                }
            }
            emitter.onNext(appInfoList)
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissLoading()
                    // Appends to whatever the adapter already holds.
                    adapter?.addAll(it)
                }, {
                    dismissLoading()
                    // The loading indicator is dismissed before the error is handled, so it closes
                    // on both paths.
                    UpdateListErrorConsumer.accept(it)
                })
    }

    /**
     * Load failures are printed here, so the list keeps whatever the adapter held before.
     */
    private object UpdateListErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            printError(throwable)
        }

        fun printError(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("GameAcceleration_AddGameList_Show")
        hasStoragePermission()
        titleBar?.setSubPageTitle(R.string.GameAcceleration_AddGame)
        // Despite its name, this is the RecyclerView's layout manager.
        val itemDecorator = LinearLayoutManager(this)
        adapter = GameListAdapter(this)
        // The view is looked up twice; ?. leaves the list unset if the id is absent from the
        // layout.
        findViewById<RecyclerView>(com.cylerix.android.keepsafe.R.id.recyclerview)?.layoutManager = itemDecorator
        findViewById<RecyclerView>(com.cylerix.android.keepsafe.R.id.recyclerview)?.adapter = adapter
    }

    override fun initListener() {
    }


    override fun onBackClick() {
        applyLockForSource()
        finish()
    }

    override fun onAddApp(position: Int, info: AppInfo?) {
        recordUpEvent("GameAcceleration_AddGameList_AddGame_Click")
        // Both branches call addGame with the same arguments, so membership does not change the
        // outcome.
        if (UserHelper.isVip()) {
            addGame(info, position)
        } else {
            addGame(info, position)
        }
    }

    private fun addGame(info: AppInfo?, position: Int) {
        // The toast is shown even when info is null and nothing gets stored.
        ToastUtils.showToast(R.string.GameAcceleration_Addame_Ok)
        info?.let {
            // The stored record holds the package, label, current time in milliseconds and the app
            // icon encoded as PNG bytes.
            daoHelper?.insertGameModel(GameModel(it.packageName, it.name, System.currentTimeMillis(), ConvertUtils.drawableToBytes((info.applicationInfo).loadIcon(this.packageManager), Bitmap.CompressFormat.PNG)))
            UpEventUtil.logBaseEvent(GameEvent.create(1, info.packageName))
            recordUpEvent("Gameturbo_Mainpage_Addgame")
        }
        // Refreshes only this row so it can show its new stored state.
        adapter?.notifyItemChanged(position)
        // Tells the launching screen that the stored game list may have changed.
        setResult(Activity.RESULT_OK)
        selectedInfo = null
        pendingPosition = -1
    }

    override fun onRemoveApp(position: Int, info: AppInfo?) {
        recordUpEvent("GameAcceleration_AddGameList_RemoveGame_Click")
        recordUpEvent("Gameturbo_Mainpage_Removegame")
        info?.let {
            // Removal is keyed by package name only.
            daoHelper?.deleteLocalApp(it.packageName)
        }
        adapter?.notifyItemChanged(position)
        setResult(Activity.RESULT_OK)
    }

    override fun onBackPressed() {
        applyLockForSource()
        super.onBackPressed()
    }

    /**
     * Sources 1 and 2 both relock; 0 and any other value do nothing.
     */
    private fun applyLockForSource() {
        when (fromType) {
            0 -> {
            }
            1 -> LockUtil.relock(this)
            2 -> LockUtil.relock(this)
        }
    }
}
