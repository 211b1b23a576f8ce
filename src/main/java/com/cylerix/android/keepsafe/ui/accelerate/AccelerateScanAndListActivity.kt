/*
 * Runs the phone-boost flow: an animated RAM-usage scan, a tickable list of recently used or
 * running apps, and then either a deep clean through each app's settings page or a hand-off to
 * AccelerateCleaningActivity. loadAppData gathers candidates on an io thread while
 * animatePercentTo moves the gauge on scanTimer. The emitted list is held back until
 * animateToResult sets interrupted. showAppListWithAnimation then fills appList and selectedMap,
 * which the adapter, the select-all icon and the boost button all read. Packages boosted in the
 * last five minutes are stored as JSON in SPHelper and left out of the next scan. Missing
 * permissions are handled through dialogs, a one-second polling Timer, self-relaunches handled in
 * onNewIntent, and re-checks in onResume; the volatile uiActive and interrupted flags coordinate
 * the timer, io and main threads.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.transition.Fade
import android.transition.TransitionSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.SafeApplication
import com.cylerix.android.keepsafe.command.BannerAdSuccessCommand
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.AccelerateManager
import com.cylerix.android.keepsafe.data.CloseALLAccelerate
import com.cylerix.android.keepsafe.data.CloseALLAccelerateDetail
import com.cylerix.android.keepsafe.data.net.model.Config
import com.cylerix.android.keepsafe.service.AccelerationService
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.AcceleratePermissionStepDialog
import com.cylerix.android.keepsafe.ui.dialog.AcceleratePermissionTipDialog
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonAnimator
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.CheckOutAppsUtils
import com.cylerix.android.keepsafe.util.CleanUnitUtil
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.TransitionHelper
import com.cylerix.android.keepsafe.util.getAllInstalledPackages
import com.cylerix.android.keepsafe.util.getLackPermissionList
import com.cylerix.android.keepsafe.util.getRecentlyUsedApps
import com.cylerix.android.keepsafe.util.getRunningPackages
import com.cylerix.android.keepsafe.util.hasUsageStatsPermission
import com.cylerix.android.keepsafe.util.isAppStopped
import com.cylerix.android.keepsafe.util.applyLightTheme
import com.cylerix.android.keepsafe.util.applyDarkTheme
import com.cylerix.android.keepsafe.util.transition.Scale
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvitia.common.DisplayUtil
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.common.dialog.CommonDialog
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_accelerate.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class AccelerateScanAndListActivity : BaseActivity() {
    /**
     * Returns the analytics suffix taken from Constants.from when the instance is created; most
     * event names get it appended so the same event can be split by entry source.
     */
    fun getEventSuffix(): String {
        return statSuffix
    }

    /**
     * 是否重新启动，用于过滤模块需要重启执行流程
     */
    private var needRestart: Boolean = false

    /**
     * These dialogs are created in initView; initListener calls setContinueClick on
     * permissionStepDialog, so it depends on initView having run first.
     */
    internal lateinit var permissonSingleDialog: PermissonSingleDialog

    internal lateinit var permissionTipDialog: AcceleratePermissionTipDialog

    internal lateinit var permissionStepDialog: AcceleratePermissionStepDialog

    internal lateinit var permissionConfirmDialog: PermissionUserConfirmDialog

    /**
     * Holds the Timer from startPermissionPolling; each new poll replaces it, and onDestroy
     * cancels and clears it.
     */
    internal var permissionCheckTimer: Timer? = null

    /**
     * Holds the gauge value that animatePercentTo advances on the UI thread; it is reset to 0 when
     * onNewIntent restarts the scan.
     */
    private var currentPercent = 0f

    /**
     * Read and cleared in onResume. When it is set and the step dialog is not attached, the main
     * page opens only if no permission is missing; otherwise the flag is just dropped.
     */
    internal var pendingPermissionCheck: Boolean = false

    /**
     * Becomes true once animateToResult runs; after that, a back press finishes directly instead
     * of falling through to the default handling.
     */
    private var allowFinish = false

    override fun getLayoutId(): Int {
        return R.layout.activity_accelerate
    }

    override fun initListener() {
        // The click is logged and the notification cleared before the double-click guard, so a
        // rapid second tap still does those two steps but nothing else.
        btnAccelerate.setOnClickListener {
            logEvent("PhoneBoost_List_Boost_Click")
            RemoteViewManager.clearNotificationById(101)
            //to prevent multitouch
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // The last-accelerate time is refreshed only when every listed app is ticked; a
            // partial selection leaves it unchanged.
            if (isAllSelected()) {
                AccelerateManager.updateAccelerateTime()
                LogUtil.log(TAG, "满足要求，更新时间")
            } else {
                LogUtil.log(TAG, "不满足要求，不更新时间")
            }
            // With usage access, cleaning happens in this activity through the floating window and
            // app settings pages. Without it, the ticked names and packages go to
            // AccelerateCleaningActivity under EXTRA_APPS. In both cases this activity finishes
            // right after.
            if (usageAccessGranted) {
                logEvent("PhoneBoost_AccelerateImmediately2_Click" + getEventSuffix())
                FloatWindow.showAccelerate(this)
                startDeepClean()
            } else {
                logEvent("PhoneBoost_AccelerateImmediately1_Click" + getEventSuffix())
                //跳转到清理中activity
                val intent = Intent(this, AccelerateCleaningActivity::class.java)
                intent.putExtra(EXTRA_APPS, getSelectedAppIntents())
                startActivity(intent)
            }
            logEvent("SpeedUp_MainPage_Main_Click" + getEventSuffix())
            finish()
        }

        btnToDeep.setOnClickListener(AccelerateScanAndListActivityClickListener(this))

        // Continue in the step dialog opens the guide for the first missing permission in a fixed
        // order: usage stats, then accessibility, then BACKGROUND_POP. If none of the three is
        // missing, nothing happens.
        permissionStepDialog.setContinueClick {
            logEvent("PhoneBoost_PermissionApplication3_Check_Click" + getEventSuffix())
            val lackPermissionList = getLackPermissionList(this)
            if (lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                openPermissionGuide("android.permission.PACKAGE_USAGE_STATS")
            } else if (lackPermissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                openPermissionGuide("android.permission.BIND_ACCESSIBILITY_SERVICE")
            } else if (lackPermissionList.contains("BACKGROUND_POP")) {
                openPermissionGuide("BACKGROUND_POP")
            }
        }

        // A banner-success event on RxBus makes the third slot try to load, but only while the
        // second slot has not shown an ad; bindToLifecycle ends the subscription with the
        // activity.
        RxBus.getInstance().toFlowable(BannerAdSuccessCommand::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!isNativeBannerAdShown()) {
                    triggerLoadBannerAd3()
                }
            }
    }

    /**
     * Returns true when no entry is false, so an empty selectedMap also counts as all selected.
     * Example: {a=true, b=false} returns false at b.
     */
    private fun isAllSelected(): Boolean {
        selectedMap.entries.forEach {
            if (!it.value) {
                return false
            }
        }
        return true
    }

    /**
     * Finds the permission's position in permissionList, the list of permissions missing at scan
     * start; indexOf returns -1 when the type is not there.
     */
    internal fun openPermissionGuide(type: String) {
        toOpenSettingsAndShowGuide(type, permissionList.indexOf(type))
    }

    /**
     * Posts the guide runnable through runOnUiThread, which runs it at once when already on the
     * main thread and queues it otherwise.
     */
    internal fun toOpenSettingsAndShowGuide(type: String, index: Int) {
        runOnUiThread(AccelerateScanAndListActivityGuideRunnable(this, type))
    }

    /**
     * Polls the missing-permission list every 1000 ms on a Timer thread, starting at once. Any
     * earlier timer is cancelled first so only one polling loop runs.
     */
    internal fun startPermissionPolling(type: String) {
        permissionCheckTimer?.let {
            try {
                it.cancel()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        permissionCheckTimer = Timer()
        permissionCheckTimer!!.schedule(object : TimerTask() {
            override fun run() {
                LogUtil.log(TAG, "检查权限定时任务正常")
                val lackPermissionList = getLackPermissionList(this@AccelerateScanAndListActivity)
                // All permissions granted: log which permission flow was active, store deep clean
                // as completed, stop this task and open the main page in boost mode.
                if (lackPermissionList.size == 0) {
                    if (permissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                        logEvent("PhoneBoost_PermissionApplication1_Open" + getEventSuffix())
                    } else if (permissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                        logEvent("PhoneBoost_PermissionApplication2_Open" + getEventSuffix())
                    }
                    LogUtil.log(TAG, "权限已经都满足了")
                    SPHelper.getInstance().putBoolean(deep_clean_completed, true)
                    // cancel() here stops only this TimerTask; the Timer stays in
                    // permissionCheckTimer until onDestroy cancels it.
                    cancel()
                    goToMainPage()
                } else {
                    LogUtil.log(TAG, "权限还不满足")
                    // On the first tick permissionIndex is set to the requested type; after that
                    // it follows the permission currently being worked on.
                    if (permissionIndex == -1) {
                        permissionIndex = permissionList.indexOf(type)
                    }
                    LogUtil.log(TAG, "lackPermissionList为$lackPermissionList")
                    // The list is non-empty in this branch, so index 0 is the next permission that
                    // is still missing.
                    val currentPermission = lackPermissionList[0]
                    // When the tracked permission has just been granted, log it, move
                    // permissionIndex to the next missing one, and bring this activity forward
                    // with the self marker so onNewIntent opens the next guide. Example:
                    // permissionList [USAGE, ACCESS]; USAGE is now granted and the missing list is
                    // [ACCESS], so permissionIndex becomes 1.
                    if (!lackPermissionList.contains(permissionList[permissionIndex])) {
                        if ("android.permission.PACKAGE_USAGE_STATS" == permissionList[permissionIndex]) {
                            logEvent("PhoneBoost_PermissionApplication1_Open" + getEventSuffix())
                        } else if ("android.permission.BIND_ACCESSIBILITY_SERVICE" == permissionList[permissionIndex]) {
                            logEvent("PhoneBoost_PermissionApplication2_Open" + getEventSuffix())
                        }
                        permissionIndex = permissionList.indexOf(currentPermission)
                        // jumpedIndexes lets each index trigger at most one relaunch while it is
                        // pending; onNewIntent removes the index after handling it.
                        if (!jumpedIndexes.contains(permissionIndex)) {
                            jumpedIndexes.add(permissionIndex)
                            val intent1 = Intent(
                                this@AccelerateScanAndListActivity,
                                AccelerateScanAndListActivity::class.java
                            )
                            intent1.putExtra(
                                fromExtraKey,
                                fromSelfValue
                            )
                            startActivity(intent1)
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Opens MainActivity with intent_param_mode 2; this activity is not finished here.
     */
    internal fun goToMainPage() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("intent_param_mode", 2)
        startActivity(intent)
    }

    /**
     * Posts CloseALLAccelerate, which onClose answers in any subscribed boost screen by finishing
     * it. It then finishes this screen and starts a fresh one, so the scan runs again with the new
     * permission state.
     */
    private fun closeAndRestart() {
        EventBus.getDefault().post(CloseALLAccelerate())
        finish()
        startActivity(Intent(this, AccelerateScanAndListActivity::class.java))
    }

    /**
     * Each time the screen comes back, often from a Settings page, the floating permission views
     * are hidden after a delay and the missing-permission list is read again.
     */
    override fun onResume() {
        super.onResume()
        FloatWindow.dismissPermissionViewDelayed(this)
        FloatWindow.dismissPermissionViewBackPopDelayed(this)
        val lackPermissionList = getLackPermissionList(this)
        // While the step dialog is attached, its state is refreshed. If all permissions are
        // granted, the screen restarts. Otherwise the dialog shows the remaining count and marks
        // each of the three permissions as granted or revoked.
        if (permissionStepDialog.isAdded) {
            if (lackPermissionList.size == 0) {
                closeAndRestart()
                SPHelper.getInstance().putBoolean(deep_clean_completed, true)
            } else {
                permissionStepDialog.showStep(lackPermissionList.size)
                if (lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                    permissionStepDialog.markRevoked("android.permission.PACKAGE_USAGE_STATS")
                } else {
                    logEvent("PhoneBoost_PermissionApplication1_Open" + getEventSuffix())
                    permissionStepDialog.markGranted("android.permission.PACKAGE_USAGE_STATS")
                }

                if (lackPermissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                    permissionStepDialog.markRevoked("android.permission.BIND_ACCESSIBILITY_SERVICE")
                } else {
                    logEvent("PhoneBoost_PermissionApplication2_Open" + getEventSuffix())
                    permissionStepDialog.markGranted("android.permission.BIND_ACCESSIBILITY_SERVICE")
                }

                if (lackPermissionList.contains("BACKGROUND_POP")) {
                    permissionStepDialog.markRevoked("BACKGROUND_POP")
                } else {
                    permissionStepDialog.markGranted("BACKGROUND_POP")
                }
            }
        } else {
            // Without the dialog, a check set before leaving for Settings is used once; only the
            // all-granted case acts, and the timer is stopped before the main page opens.
            if (!isFinishing && pendingPermissionCheck) {
                pendingPermissionCheck = false
                if (lackPermissionList.size == 0) {
                    if (permissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                        logEvent("PhoneBoost_PermissionApplication1_Open" + getEventSuffix())
                    } else if (permissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                        logEvent("PhoneBoost_PermissionApplication2_Open" + getEventSuffix())
                    }
                    SPHelper.getInstance().putBoolean(deep_clean_completed, true)
                    permissionCheckTimer?.cancel()
                    goToMainPage()
                }
            }
        }
    }

    /**
     * Confirmation shown when the user backs out during the scan; it is created in initView.
     */
    private var backConfirmDialog: CommonDialog? = null

    /**
     * True when the speedup_bottom_ads_switch config turned on the second banner; onDestroy then
     * releases that placement.
     */
    private var bottomAdShown = false

    /**
     * True once the second slot has really displayed an ad. It stops that slot from reloading and
     * stops RxBus success events from loading the third slot.
     */
    private var nativeBannerAdShown = false

    /**
     * Set as soon as the third slot is tried, whatever showAd returns; onDestroy destroys that
     * placement only when it was never tried.
     */
    private var banner3AdShown = false

    /**
     * onNewIntent also calls this when restarting, so the dialogs, the back dialog and the adapter
     * are created again each time.
     */
    override fun initView(savedInstanceState: Bundle?) {
        UserEventUtil.logEvent("SUM_PhoneBoost_Use" + getEventSuffix())
        logEvent("PhoneBoost_Scaning_Show")
        setStatusBarColor(R.color.color_bg)
        applyDarkTheme(statusBarView, titleBar, this)
        permissonSingleDialog = PermissonSingleDialog()
        permissionStepDialog = AcceleratePermissionStepDialog()
        permissionTipDialog = AcceleratePermissionTipDialog()
        permissionConfirmDialog = PermissionUserConfirmDialog()
        trackIntentSource(intent)

        abl_bg.setBackgroundColor(ContextCompat.getColor(this, R.color.color_bg))
        // Confirming ends the scan screen. Cancelling sets uiActive back to true, which resumes
        // the gauge ticks and the loader's wait loop that onBackPressed paused.
        backConfirmDialog = CommonDialog(
            getString(R.string.InterruptScanCheckContent),
            getString(R.string.InterruptScan), getString(R.string.permission_cancel),
            CommonDialog.ConfirmListener {
                if (allowFinish) {
                    finish()
                } else {
                    finish()
                }
            }, CommonDialog.CancleListener {
                uiActive = true
            })
        titleBar.setSubPageTitle(R.string.Home_ScanResult_PhoneBoost)
        tvRampercentageScan.text = "0"
        titleBar.setSubPageTitle(R.string.Home_ScanResult_PhoneBoost)
        // Set up RecyclerView
        appsAdapter = AppsAdapter(appList)
        // The adapter wraps appList itself, so a later addAll plus notifyDataSetChanged shows the
        // scanned apps without a new adapter.
        rvApps.adapter = appsAdapter
        rvApps.layoutManager = CommonLinearManager(this)

        rvApps.itemAnimator = CommonAnimator()
        // The result header and the total text start invisible; showAppListWithAnimation fades
        // them in.
        vgPercentResult.alpha = 0.0f
        tvRamTotal.alpha = 0.0f
        // Clears the ad cache and preloads the banner unit before the scan starts.
        AdManager.clearAdCache()
        AdManager.checkAdInit()
        AdManager.bindActivity(this)
        AdManager.loadNativeAd(AdManager.UNIT_BANNER)
        loadAppData()
        if (SafeApplication.isNewUser()) {
            logEvent("Homepage_newuser_speedup_start")
        }
        // The bottom banner loads only when a stored Config exists and its switch equals the
        // string "1"; with no config it stays off.
        val config = SPHelper.getInstance().getObject("config", Config::class.java)
        if (config != null && TextUtils.equals("1", config.speedup_bottom_ads_switch)) {
            // Load ad
            triggerLoadBannerAd2()
            bottomAdShown = true
        }

        setupTransitions()
    }

    /**
     * On API 21 and above, a scale plus a fade of vgScan is used for both the enter and return
     * window transitions; older versions keep the default.
     */
    private fun setupTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionHelper.setTransitionGroupRecursive(findViewById<View>(R.id.vgScan), false)
            val scale = Scale()
            scale.addTarget(R.id.vgScan)
            val fade = Fade()
            fade.addTarget(R.id.vgScan)
            val transitionSet = TransitionSet()
            transitionSet.addTransition(scale)
            transitionSet.addTransition(fade)
            window?.enterTransition = transitionSet
            window?.returnTransition = transitionSet
        }
    }

    fun isNativeBannerAdShown(): Boolean {
        return nativeBannerAdShown
    }

    /**
     * Loads and shows the second native banner. The flag stays false when showAd fails, so a later
     * call tries again.
     */
    fun triggerLoadBannerAd2() {
        if (!nativeBannerAdShown) {
            AdManager.loadAd(AdManager.UNIT_BANNER, ADFrom.PLACE_ACCELERATE_NB2)
            nativeBannerAdShown = AdManager.showAd(
                ADFrom.PLACE_ACCELERATE_NB2,
                common_native_banner_view2 as ViewGroup
            )
            if (nativeBannerAdShown) {
                common_native_banner_view2.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the third native banner; the container becomes visible only when showAd reports
     * success.
     */
    private fun triggerLoadBannerAd3() {
        banner3AdShown = true
        AdManager.loadAd(AdManager.UNIT_BANNER, ADFrom.PLACE_ACCELERATE_NB)
        if (AdManager.showAd(
                ADFrom.PLACE_ACCELERATE_NB,
                common_native_banner_view3 as ViewGroup
            )
        ) {
            common_native_banner_view3.visibility = View.VISIBLE
        }
    }

    /**
     * Handles a new intent sent to this existing instance; a missing from extra does nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val from = intent?.getStringExtra(fromExtraKey)
        if (from != null) {
            // Self-relaunch from the poller: if the current permissionIndex is still pending, it
            // is cleared and the guide for that permission opens. A repeat arrival for the same
            // index is ignored.
            if (from == fromSelfValue) {
                if (jumpedIndexes.contains(permissionIndex)) {
                    LogUtil.log(TAG, "onNewIntent,跳转回页面处理")
                    jumpedIndexes.remove(permissionIndex)
                    getLackPermissionList(this)
                    val currentPermission =
                        permissionList[permissionIndex]
                    openPermissionGuide(currentPermission)
                } else {
                    LogUtil.log(TAG, "onNewIntent,跳转回页面不处理，重复")
                }
            } else {
                // Any other source is logged. When a list was already shown (needRestart), the
                // scan state is reset and initView and prepareScan run again.
                trackIntentSource(intent)
                if (needRestart) {
                    progressDone = false
                    currentPercent = 0f
                    // A new Timer is needed because the old one was cancelled, and a cancelled
                    // java.util.Timer cannot schedule new tasks.
                    scanTimer = Timer()
                    interrupted = false
                    uiActive = true
                    initView(null)
                    prepareScan()
                }
            }
        }
    }

    /**
     * Logs a click event only when the from extra marks one of the two notification entry points;
     * any other source logs nothing.
     */
    fun trackIntentSource(intent: Intent) {
        if (fromNotificationValue == intent.getStringExtra(fromExtraKey)) {
            logEvent("Notificationbar_RemainingMemory_Click" + getEventSuffix())
        } else if (fromNotificationStatusValue == intent.getStringExtra(fromExtraKey)) {
            logEvent("Notificationbar_MemoryClick" + getEventSuffix())
        }
    }

    /**
     * Counts the ticked entries for the button label. With zero ticked, the button gets the
     * disabled background and cannot be clicked. Example: 3 of 5 ticked gives the active
     * background and a label formatted with 3.
     */
    @SuppressLint("StringFormatMatches")
    private fun updateAccelerateButton() {
        val selectedCount = selectedMap.entries.count { it.value }
        with(btnAccelerate) {
            if (selectedCount == 0) {
                background =
                    resources.getDrawable(R.drawable.bg_button_clean_disable)
                isClickable = false
            } else {
                background = resources.getDrawable(R.drawable.bg_button_clean)
                isClickable = true
            }
            text = getString(
                R.string.PhoneBoost_Result_AccelerateImmediately,
                selectedCount
            )
        }
    }

    /**
     * Keeps the select-all icon in step with selectedMap and installs its click handler only once.
     */
    private fun bindSelectAllButton() {
        // 检查是否全选
        var allChecked = true
        for (item in selectedMap) {
            if (!item.value) {
                allChecked = false
                break
            }
        }

        // 设置图标
        val resId =
            if (allChecked) R.drawable.ic_choose else R.drawable.ic_un_choose
        iv_choose_all?.setImageResource(resId)

        // 设置点击事件
        if (iv_choose_all?.hasOnClickListeners() == true) return // 避免重复绑定
        // hasOnClickListeners guards against binding again, since this method runs after every row
        // toggle.
        iv_choose_all?.setOnClickListener {
            // Ticks all apps unless every app is already ticked, in which case all are cleared.
            // Example: 3 of 5 ticked gives all() false, so allChecked becomes true and all five
            // are ticked.
            allChecked = !selectedMap.values.all { it }  // 取反操作

            selectedMap.entries.forEach { it.setValue(allChecked) }   // 全选或取消全选

            // 更新UI
            if (allChecked)
                iv_choose_all?.setImageResource(R.drawable.ic_choose)
            else
                iv_choose_all?.setImageResource(R.drawable.ic_un_choose)
            appsAdapter.notifyDataSetChanged()
            updateAccelerateButton()
        }

    }

    /**
     * Opens the system app-details page for the package with NEW_TASK. Any exception is printed
     * and swallowed, so the caller's loop goes on.
     */
    private fun openAppDetailSettings(activity: Activity, packageName: String, requestCode: Int) {
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies only the name and package of each ticked app into a Serializable list for the
     * EXTRA_APPS extra. Every package in appList needs a selectedMap entry, or the !! lookup
     * throws.
     */
    private fun getSelectedAppIntents(): ArrayList<AppInfoDataIntent> {
        val selectedAppIntentsList = ArrayList<AppInfoDataIntent>()
        appList.forEach {
            if (selectedMap[it.packageName]!!) {
                val appInfoDataIntent = AppInfoDataIntent()
                appInfoDataIntent.appName = it.appName
                appInfoDataIntent.packageName = it.packageName
                selectedAppIntentsList.add(appInfoDataIntent)
            }
        }
        return selectedAppIntentsList
    }

    /**
     * Counts packages delivered to onNext during deep clean; it drives the floating progress
     * fraction.
     */
    private var cleanedCount = 0

    /**
     * Deep clean goes through the ticked apps one at a time on an io thread. It opens each running
     * app's settings page and waits 1.5 s while the floating window shows progress. Free memory is
     * read before and after to give the released amount.
     */
    internal fun startDeepClean() {
        logEvent("PhoneBoost_Cleaning2_Show" + getEventSuffix())
        AccelerationService.setDeepCleaning(true)
        var preMem = DeviceUtils.getAvailableMemory(this)
        Log.i(TAG, "深度清理前:$preMem")
        val packageNameList = ArrayList<String>()
        appList.forEach {
            if (selectedMap[it.packageName]!!) {
                packageNameList.add(it.packageName!!)
            }
        }
        packageNameList.forEach {
            Log.i(TAG, "需要清理的包为:$it")
        }
        Observable.fromIterable(packageNameList)
            .compose(bindToLifecycle())
            .observeOn(Schedulers.io())
            .doOnNext {
                // The app's own package gets no settings page, label update, record or wait, but
                // it still reaches onNext and counts toward progress.
                if (it == packageName) {
                    Log.i(TAG, "自己的包，不处理")
                    return@doOnNext
                }
                // Only apps that are not already stopped get their details page opened.
                if (!isAppStopped(
                        this,
                        it
                    )
                ) {
                    val printThread =
                        Thread.currentThread()
                    Log.i(TAG, "打开" + it + " 设置页面,线程为" + printThread.name)
                    openAppDetailSettings(this, it, 1)
                }
                // Looks up the display name for the label; a package not found in appList leaves
                // the name empty.
                var appNameToShow = ""
                var appPackageString = ""
                appList.forEach { ds ->
                    if (ds.packageName == it) {
                        appNameToShow = ds.appName!!
                        appPackageString = ds.packageName!!
                    }
                }
                val realResult = getString(
                    R.string.PhoneBoost_Result_Content1,
                    appNameToShow
                )
                // cleanIndex starts at 1, so the first app shows 1/N before the counter goes up.
                FloatWindow.updateAccelerate(realResult, "$cleanIndex/${packageNameList.size}")
                cleanIndex++
                recordAccelerateTime(appPackageString)
                // The 1.5 s sleep runs on the io thread and sets the pace, so each non-own app
                // adds about 1.5 s. Example: 4 apps take about 6 s.
                Thread.sleep(1500)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: String) {
                    // Progress is the share of packages delivered so far. Example: the second of 4
                    // gives 0.5.
                    cleanedCount++
                    FloatWindow.setAccelerateProgress(cleanedCount.toFloat() / packageNameList.size)
                    Log.i(TAG, "onNext调用")
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                    Log.i(TAG, "onComplete调用")
                    // The released amount is the after-minus-before difference, multiplied by 1024
                    // and cut to an Int before formatting. Example: a difference of 150.5 gives
                    // 154112.
                    var lastMem = DeviceUtils.getAvailableMemory(this@AccelerateScanAndListActivity)
                    Log.i(TAG, "深度清理完成，活动内存为:$lastMem")
                    val releasedMemMb = lastMem - preMem
                    AccelerationService.setDeepCleaning(false)
                    val releasedKbSize = (releasedMemMb * 1024).toInt()
                    val textSize1 = CleanUtils.getInstance().getReleaseRam(releasedKbSize)
                    FloatWindow.startAccelerateAnimation()
                    // After 2 s the animation stops and AccelerateDetailActivity opens with the
                    // formatted amount, mode 2 and the app count; the floating window is hidden
                    // 0.5 s later.
                    mainHandler.postDelayed({
                        FloatWindow.stopAccelerateAnimation()
                        val intent = Intent(this@AccelerateScanAndListActivity, AccelerateDetailActivity::class.java)
                        intent.putExtra("intent_param_amount_ram", textSize1)
                        intent.putExtra("intent_param_mode", 2)
                        startActivity(intent.putExtra("intent_param_amount_app", packageNameList.size))
                    }, 2000)
                    mainHandler.postDelayed({
                        FloatWindow.hideAccelerate(this@AccelerateScanAndListActivity)
                    }, 2500)
                }
            })
    }

    /**
     * Resets state for a new scan. It records the missing permissions, tells detail screens to
     * close, clears both app lists and registers for CloseALLAccelerate only once.
     */
    fun prepareScan() {
        logEvent("SpeedUp_Scanning_Show")
        logEvent("SpeedUp_Scanning_Show" + getEventSuffix())
        permissionList = getLackPermissionList(this)
        EventBus.getDefault().post(CloseALLAccelerateDetail())
        appList.clear()
        candidateApps.clear()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The first call switches the first-run flag off; later calls leave it false.
        SPHelper.getInstance().run {
            if (getBoolean("is_first_to_accelerate", true)) {
                putBoolean("is_first_to_accelerate", false)
            }
        }
    }

    /**
     * Scan pipeline. On an io thread it reads RAM usage and starts the gauge. It then keeps
     * installed apps not boosted in the last five minutes and picks candidates from recent usage
     * (with usage access) or running packages, minus the whitelist.
     */
    private fun loadAppData() {

        Observable.create<Pair<ArrayList<AppInfoDataSource>, String>> { emitter ->
            Log.i(TAG, "initData开始,this为$this")
            // The usage percent comes back as a string and is parsed with toFloat. The gauge gets
            // the exact value and the notification gets it rounded. Example: 62.4 becomes 62.
            val humanReadableSize = CleanUtils.getInstance().getRamUsedPercent(true, true)
            animatePercentTo(humanReadableSize.toFloat())
            RemoteViewManager.refreshActiveNotification(humanReadableSize.toFloat().roundToInt())
            val installedNameMap = HashMap<String, AppInfoDataSource>()
            val installedAppsList = getInstalledApps()
            // Reloads the map from storage, dropping entries older than five minutes; apps still
            // in the map are left out below.
            loadAppAccelerateInfoMap(appAccelerateInfoMap)
            for (appInfo in installedAppsList) {
                if (!appAccelerateInfoMap.containsKey(appInfo.packageName)) {
                    installedNameMap[appInfo.packageName!!] = appInfo
                }
            }
            // Saves the pruned map back, so expired entries also leave storage.
            recordAccelerateTime(null)
            Log.i(TAG, "initData1")
            // usageAccessGranted, set here, later decides whether the boost button deep-cleans or
            // hands off to AccelerateCleaningActivity.
            if (hasUsageStatsPermission(this)) {
                logEvent("PhoneBoost_Scanning2_Show" + getEventSuffix())
                usageAccessGranted = true
                val recentlyUsedAppsList = getRecentlyUsedApps(this)
                Log.i(TAG, "initData2")
                val appDataSourceList = ArrayList<AppInfoDataSource>()
                for (appPackageName in recentlyUsedAppsList) {
                    // Packages with no entry in installedNameMap are skipped; this includes the
                    // recently boosted ones.
                    val appInfo = installedNameMap[appPackageName] ?: continue
                    if (!CheckOutAppsUtils.isWhitelisted(appPackageName)) {
                        appDataSourceList.add(appInfo)
                    }
                }
                candidateApps.addAll(appDataSourceList)
            } else {
                val appInfoList = getRunningPackages(this)
                Log.i(TAG, "initData3")
                for (appPackageName in appInfoList) {
                    val appInfo = installedNameMap[appPackageName] ?: continue
                    if (!CheckOutAppsUtils.isWhitelisted(appPackageName)) {
                        candidateApps.add(appInfo)
                    }
                }
            }
            Log.i(TAG, "initData222")
            // No candidates: the gauge timer stops, and interrupted is set so a back press no
            // longer asks. The empty-result detail screen (mode 0) opens, then this screen
            // finishes.
            if (candidateApps.isEmpty()) {
                scanTimer.cancel()
                interrupted = true
                val intent = Intent(this, AccelerateDetailActivity::class.java)
                intent.putExtra("intent_param_mode", 0)
                startActivity(intent)
                finish()
            } else {
                emitter.onNext(Pair(candidateApps, humanReadableSize))
            }
            emitter.onComplete()
        }
            .doOnNext {
                // Busy-waits on the io thread until both uiActive and interrupted are true or the
                // activity is finishing. So the list arrives only after animateToResult has run
                // and while no back dialog is open.
                while ((!uiActive || !interrupted) && !isFinishing) {
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : Observer<Pair<ArrayList<AppInfoDataSource>, String>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(pair: Pair<ArrayList<AppInfoDataSource>, String>) {
                    // Stops the gauge ticks once the list is ready.
                    scanTimer.cancel()
                    Log.i(TAG, "获取数据结束")
                    // The deep-clean suggestion stays visible, and is logged, only while
                    // deep_clean_completed is stored as false. Its default is true, so the
                    // suggestion is hidden until something stores false.
                    if (!SPHelper.getInstance().getBoolean(deep_clean_completed, true)) {
                        logEvent("PhoneBoost_Result_RecommendDeepFreeMemory_Show" + getEventSuffix())
                    } else {
                        vgDeepRecommend.visibility = View.GONE
                    }
                    // The result event depends on whether any permission was missing at scan
                    // start.
                    if (permissionList.size == 0) {
                        logEvent("PhoneBoost_ScanningResult2_Show" + getEventSuffix())
                    } else {
                        logEvent("PhoneBoost_ScanningResult1_Show" + getEventSuffix())
                    }
                    showAppListWithAnimation(pair.first)
                    showScanPercent(pair.second.toFloat().toInt())
                    triggerLoadBannerAd3()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Stamps the given package with the current time, then saves the whole map as JSON. A null or
     * empty name only saves again; loadAppAccelerateInfoMap reads the same key.
     */
    private fun recordAccelerateTime(filterPackageName: String?) {
        if (!TextUtils.isEmpty(filterPackageName)) {
            appAccelerateInfoMap[filterPackageName!!] =
                AppAccelerateInfo(filterPackageName, System.currentTimeMillis())
        }
        val listAllAcceleratePackageName = ArrayList<AppAccelerateInfo>()
        appAccelerateInfoMap.entries.forEach {
            listAllAcceleratePackageName.add(it.value)
        }
        try {
            val si = Gson().toJson(listAllAcceleratePackageName)
            SPHelper.getInstance()
                .putString(current_accelerate_package_name_list, si)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches from the scan gauge to the app list on the UI thread.
     */
    private fun animateToResult() {
        runOnUiThread {
            allowFinish = true
            val scanLocation = IntArray(2)
            val centerLocation = IntArray(2)
            val translateYAnimator = ObjectAnimator.ofFloat(
                vgPercent,
                "translationY",
                0f,
                -(scanLocation[1] - centerLocation[1]).toFloat()
            )
            val translateXAnimator =
                ObjectAnimator.ofFloat(
                    vgPercent,
                    "translationX",
                    0f,
                    0f
                )
            val fadeOutScanAnimator = ObjectAnimator.ofFloat(vgScan, "alpha", 1f, 0f)
            val fadeInResultAnimator = ObjectAnimator.ofFloat(vgResult, "alpha", 0f, 1f)

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                translateYAnimator,
                translateXAnimator,
                fadeOutScanAnimator,
                fadeInResultAnimator
            )
            animatorSet.duration = animationDuration
            fadeOutScanAnimator.addUpdateListener { animation ->
                LogUtil.log(TAG, "animation.animatedValue的值为:" + animation.animatedValue)
                val fvalue = animation.animatedValue as Float
                if (fvalue == 0f) {
                    vgScan.visibility = View.GONE
                    logEvent("PhoneBoost_List_Show")
                }
            }
            translateYAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    interrupted = true
                    logEvent("SpeedUp_MainPage_Show" + getEventSuffix())
                }
            })
            // Setting interrupted here releases the loader's wait loop and makes onBackPressed
            // stop asking for confirmation.
            interrupted = true
            logEvent("SpeedUp_MainPage_Show" + getEventSuffix())
            // 将vgScan从父容器中移除
            if (vgScan.parent is ViewGroup) {
                (vgScan.parent as ViewGroup).removeView(vgScan)
            }
            // Switches the theme and the app bar colour from the scan look to the light list look.
            applyLightTheme(statusBarView, titleBar, this)
            abl_bg.setBackgroundColor(ContextCompat.getColor(this, R.color.c3))
            // The list container slides up from one screen height below into place; the boost
            // button appears only after the slide ends.
            val animator =
                ObjectAnimator.ofFloat(ll_container, View.TRANSLATION_Y, DisplayUtil.getScreenHeight().toFloat(), 0f)
            animator.addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        ll_container.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        btnAccelerate.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                })
            animator.start()
        }
    }

    /**
     * Finishes this screen when any boost screen posts CloseALLAccelerate; EventBus delivers it on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(close: CloseALLAccelerate) {
        this@AccelerateScanAndListActivity.finish()
    }

    /**
     * Fades in the result header over 50 ms, then fills the list when the fade ends.
     */
    private fun showAppListWithAnimation(appList: ArrayList<AppInfoDataSource>) {
        val fadeInAnimator = ObjectAnimator.ofFloat(vgPercentResult, "alpha", 0f, 1f)
        val fadeInTextAnimator = ObjectAnimator.ofFloat(tvRamTotal, "alpha", 0f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(fadeInAnimator, fadeInTextAnimator)
        animatorSet.duration = 50
        animatorSet.start()

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            @SuppressLint("StringFormatMatches")
            override fun onAnimationEnd(animation: Animator?) {
                // Does nothing if the user left during the fade.
                if (isFinishing) {
                    return
                }
                this@AccelerateScanAndListActivity.appList.addAll(appList)

                // appInfoCache is shared by all instances. The first time a package is seen, its
                // entry is stored; later scans reuse the cached name and icon.
                for (i in 0 until this@AccelerateScanAndListActivity.appList.size) {
                    if (appInfoCache[this@AccelerateScanAndListActivity.appList[i].packageName!!] == null) {
                        Log.i(TAG, "没有缓存")
                        appInfoCache[this@AccelerateScanAndListActivity.appList[i].packageName!!] =
                            this@AccelerateScanAndListActivity.appList[i]
                    } else {
                        Log.i(TAG, "有缓存")
                        val appInfoDataSource = appInfoCache[this@AccelerateScanAndListActivity.appList[i].packageName!!]
                        this@AccelerateScanAndListActivity.appList[i].appName = appInfoDataSource?.appName
                        this@AccelerateScanAndListActivity.appList[i].icon = appInfoDataSource?.icon
                    }
                }
                // Every listed app starts ticked, which also gives each package the selectedMap
                // entry that the !! lookups need.
                this@AccelerateScanAndListActivity.appList.forEach {
                    selectedMap[it.packageName!!] = true
                }
                // Sorts ticked apps first. Since all entries were just set true, every comparison
                // returns 0 and the stable sort keeps the scan order.
                this@AccelerateScanAndListActivity.appList.sortWith(Comparator { x, y ->
                    val b1 = selectedMap[x.packageName]!!
                    val b2 = selectedMap[y.packageName]!!
                    when {
                        b1 == b2 -> 0
                        b1 && !b2 -> -1
                        else -> 1
                    }
                })
                tvTotalPrograme?.text = getString(
                    R.string.PhoneBoost_Result_RunningProgramNumber,
                    this@AccelerateScanAndListActivity.appList.size
                )
                bindSelectAllButton()
                updateAccelerateButton()
                appsAdapter.notifyDataSetChanged()
                // Tells the home screen to refresh its RAM value; needRestart lets a later
                // onNewIntent run the scan again.
                SPHelper.getInstance().putBoolean("refresh_home_ram", true)
                needRestart = true
            }
        })


    }

    /**
     * Builds a name and icon for every installed package; if the icon lookup fails, icon stays
     * null but the app is still added.
     */
    private fun getInstalledApps(): List<AppInfoDataSource> {
        val installedApps = ArrayList<AppInfoDataSource>()
        val installedAppsList = getAllInstalledPackages(this)
        for (appInfo in installedAppsList) {
            val appInfoDataSource = AppInfoDataSource()
            appInfoDataSource.packageName = appInfo.packageName
            val applicationInfo = appInfo.applicationInfo
            val appName = applicationInfo.loadLabel(this.packageManager).toString()
            appInfoDataSource.appName = appName
            try {
                val drawable: Drawable? =
                    this.packageManager.getApplicationIcon(appInfoDataSource.packageName)
                appInfoDataSource.icon = drawable
            } catch (i: Throwable) {
                i.printStackTrace()
            }

            installedApps.add(appInfoDataSource)
        }
        return installedApps
    }

    override fun initEvent() {
    }

    companion object {

        /**
         * Process-wide cache keyed by package name; it outlives single instances and nothing here
         * clears it.
         */
        val appInfoCache = HashMap<String, AppInfoDataSource>()

        /**
         * Extra key read by onNewIntent and trackIntentSource; fromSelfValue marks relaunches
         * started by the permission poller.
         */
        var fromExtraKey = "intent_param_from"

        private var fromNotificationValue = "intent_param_from_notification"

        private var fromNotificationStatusValue = "intent_param_from_notification_status"

        var fromSelfValue = "intent_param_from_self"

        /**
         * Replaces the map's contents with stored entries younger than 300000 ms (five minutes);
         * when no JSON is stored, the map is left as it is. Example: an app boosted 4 minutes ago
         * stays and one boosted 6 minutes ago is dropped; a null time counts as 0 and is dropped.
         * A parse failure is printed and leaves the map empty.
         */
        fun loadAppAccelerateInfoMap(appAccelerateInfoMap: MutableMap<String, AppAccelerateInfo>) {
            val strJson = SPHelper.getInstance()
                .getString("current_accelerate_package_name_list", null as String?)
            if (strJson != null) {
                appAccelerateInfoMap.clear()
                try {
                    val list: List<AppAccelerateInfo> = Gson().fromJson(
                        strJson,
                        object : TypeToken<List<AppAccelerateInfo>>() {}.type
                    )
                    for (item in list) {
                        val currentAccelerateEnabled = System.currentTimeMillis() - (item.time
                            ?: 0L) < 5 * 60 * 1000
                        if (!TextUtils.isEmpty(item.packageName) && currentAccelerateEnabled) {
                            appAccelerateInfoMap[item.packageName!!] = item
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Stops the gauge timer before the base teardown, then releases ad placements. The third
     * placement goes only if it was never tried, the second only if config turned it on, and the
     * banner unit goes last.
     */
    override fun onDestroy() {
        scanTimer.cancel()
        super.onDestroy()
        if (!banner3AdShown){
            AdManager.destroyPlaceAd(AdManager.UNIT_BANNER, ADFrom.PLACE_ACCELERATE_NB)
        }
        permissionCheckTimer?.cancel()
        permissionCheckTimer = null
        if (bottomAdShown) {
            AdManager.destroyPlaceAd(AdManager.UNIT_BANNER, ADFrom.PLACE_ACCELERATE_NB2)
        }
        AdManager.destroyAd(AdManager.UNIT_BANNER)
    }

    /**
     * During the scan (interrupted false), back shows the confirmation and sets uiActive false,
     * which pauses the gauge and the loader's wait. Once the result is shown, allowFinish makes
     * back finish directly.
     */
    override fun onBackPressed() {
        val dialog = backConfirmDialog!!
        if (!dialog.isShowing() && !interrupted) {
            if (!isFinishing) {
                backConfirmDialog!!.show(supportFragmentManager, TAG)
            }
            uiActive = false
        } else if (allowFinish) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun showScanPercent(percent: Int) {
    }

    /**
     * The gauge ticks every 5 ms toward a full run of 5000 ms. Example: ram 60 adds 5·60/5000 =
     * 0.06 per tick and reaches 60 after 1000 ticks, about 5 s.
     */
    private val updateInterval = 5L
    private val totalStepMs = TimeUnit.MILLISECONDS.toMillis(5000)
    private val animationDuration = TimeUnit.MILLISECONDS.toMillis(1000)
    /**
     * Timer for the gauge ticks; it is cancelled when data arrives or the screen is destroyed, and
     * replaced on restart.
     */
    private var scanTimer = Timer()

    /**
     * Volatile because the Timer thread and the io thread read it while the main thread writes it.
     */
    @Volatile
    private var uiActive = true

    /**
     * Called from the io thread. It schedules the tick on scanTimer, and each tick posts the real
     * update to the UI thread; ticks are skipped while uiActive is false.
     */
    private fun animatePercentTo(ram: Float) {
        scanTimer.schedule(object : TimerTask() {
            @SuppressLint("StringFormatMatches")
            override fun run() {
                if (uiActive) {
                    try {
                        runOnUiThread {
                            try {
                                currentPercent += updateInterval * ram / totalStepMs
                                // When the running value reaches ram, the final text is set and
                                // animateToResult runs once, guarded by progressDone; after that
                                // the shown value stays at ram.
                                val reveal = if (currentPercent >= ram) {
                                    if (!progressDone) {
                                        tvRampercentage.text =
                                            getString(
                                                R.string.Home_RunningSpacePercent,
                                                ram
                                            )
                                        tvRamTotal.text =
                                            CleanUnitUtil.getUsedMemoryText(this@AccelerateScanAndListActivity) + "/" + CleanUnitUtil.formatSize(DeviceUtils.getTotalMemory())
                                        animateToResult()
                                        progressDone = true
                                    }
                                    ram
                                } else {
                                    currentPercent
                                }
                                LogUtil.log(
                                    TAG,
                                    "currentPercent的值为:$currentPercent,ram为$ram,reveal的值为$reveal"
                                )
                                tvRampercentageScan.text = this@AccelerateScanAndListActivity.getString(
                                    R.string.Home_RunningSpacePercent,
                                    String.format(Locale.ENGLISH, "%.1f", reveal)
                                )
                                progressViewScan.setProgress(reveal)
                                // Maps 0–100 % onto a 300° pointer sweep starting at −150°.
                                // Example: reveal 60 gives i = 180, so rotation is 30.
                                val i = 300 * ram / 100 * (reveal / ram)
                                ivPointor.rotation = -150 + i
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
        }, 0, updateInterval)
    }

    /**
     * Set when the list is revealed or the scan found nothing; it is read across threads, hence
     * volatile.
     */
    @Volatile
    private var interrupted = false
    private lateinit var appsAdapter: AppsAdapter
    private var usageAccessGranted = false
    private var progressDone = false
    /**
     * Backing list of the adapter; only showAppListWithAnimation fills it.
     */
    private var appList: ArrayList<AppInfoDataSource> = ArrayList()
    /**
     * Tick state per package name. Every package in appList must have an entry before the adapter,
     * the button or the clean paths read it.
     */
    private val selectedMap: HashMap<String, Boolean> = HashMap()
    private val mainHandler: Handler = Handler()
    private val candidateApps:ArrayList<AppInfoDataSource> = ArrayList()
    /**
     * Extra name under which the ticked apps are handed to AccelerateCleaningActivity.
     */
    private val EXTRA_APPS = "intent_param_needkill_packagenames"
    private var cleanIndex = 1
    private val current_accelerate_package_name_list =
        "current_accelerate_package_name_list"
    private val appAccelerateInfoMap: MutableMap<String, AppAccelerateInfo> = mutableMapOf()
    private val deep_clean_completed = "deep_clean_completed"
    /**
     * Permissions missing at scan start, set by prepareScan; positions in this list serve as
     * permissionIndex and as entries in jumpedIndexes.
     */
    internal var permissionList: ArrayList<String> = ArrayList()
    /**
     * -1 means not set yet; the poller sets it on its first tick.
     */
    private var permissionIndex = -1
    /**
     * Indexes that already triggered a relaunch and are waiting for onNewIntent.
     */
    private var jumpedIndexes = HashSet<Int>()
    private var statSuffix = Constants.from  // 统计后缀

    /**
     * Scan entry holding the loaded label and icon.
     */
    class AppInfoDataSource : Serializable {
        var appName: String? = null
        var packageName: String? = null
        var icon: Drawable? = null
    }

    /**
     * Copy of an entry for intent extras, without the icon.
     */
    class AppInfoDataIntent : Serializable {
        var appName: String? = null
        var packageName: String? = null
    }

    /**
     * Saved as JSON; time is the epoch milliseconds when the package was boosted.
     */
    data class AppAccelerateInfo(var packageName: String?, var time: Long?)

    /**
     * Row binding reads and writes the activity's selectedMap directly.
     */
    private inner class AppsAdapter(data: List<AppInfoDataSource>) : BaseQuickAdapter<AppInfoDataSource, BaseViewHolder>(R.layout.item_accelerate_app, data) {
        override fun convert(holder: BaseViewHolder, item: AppInfoDataSource) {
            bindItem(holder, item)
        }

        /**
         * Binds the name, icon and tick state; packages contained in Constants.HOT_SOCIAL get
         * tv_name and vg_default_noselect toggled the other way round.
         */
        fun bindItem(holder: BaseViewHolder, b: AppInfoDataSource?) {
            holder.setText(R.id.tv_name, b?.appName)
            holder.setText(R.id.tv_name_noselect, b?.appName)
            holder.setImageDrawable(R.id.iv_icon, b?.icon)

            // 设置选择状态图标
            val chooseIcon = holder.getView<ImageView>(R.id.iv_choose)
            val isSelected = selectedMap[b?.packageName]!!
            val icon = if (isSelected) R.drawable.ic_choose else R.drawable.ic_un_choose
            chooseIcon.setImageResource(icon)
            // 显示或隐藏"Default"标签
            val listDefaultString = Constants.HOT_SOCIAL
            val defaultList: List<String> = listDefaultString.toList()
            if (defaultList.contains(b!!.packageName)) {
                holder.setGone(R.id.tv_name, false)
                holder.setGone(R.id.vg_default_noselect, true)
            } else {
                holder.setGone(R.id.tv_name, true)
                holder.setGone(R.id.vg_default_noselect, false)
            }
            // Tapping the tick flips the selection, refreshes the select-all icon and the button,
            // rebinds this row, and logs a tick or untick event.
            chooseIcon.setOnClickListener {
                selectedMap[b.packageName!!] = !selectedMap[b.packageName!!]!!
                bindSelectAllButton()
                updateAccelerateButton()
                notifyItemChanged(holder.adapterPosition)
                val isSelect = selectedMap[b.packageName!!]!!
                if (isSelect) {
                    logEvent("SpeedUp_MainPage_Tick_Click" + getEventSuffix())
                } else {
                    logEvent("SpeedUp_MainPage_Tickoff_Click" + getEventSuffix())
                }
            }
        }
    }
}
