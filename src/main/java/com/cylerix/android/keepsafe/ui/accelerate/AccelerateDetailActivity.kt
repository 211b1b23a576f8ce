/*
 * Shows the result screen after a memory-boost pass and, when permissions are missing, walks the
 * user through granting them. initData reads the app count and RAM amount from the launching
 * intent, posts CleanedRam on EventBus and picks the result text by the mode extra. Delayed
 * BaseApp posts then load a native ad, a recommendation list and a bonus view whose chest dialog
 * starts a rewarded ad, and RxBus commands drive the ad and dialog UI afterwards. Each permission
 * request opens a settings page with a floating guide. A one-second Timer, onNewIntent and
 * onResume re-check getLackPermissionList and move on to the next missing permission or to the
 * home screen. initListener and onResume use the lateinit dialogs, so initView must run before
 * them.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.android.skyunion.bonus.ui.video.TaskDoneDialog
import com.cylerix.android.keepsafe.SafeApplication
import com.cylerix.android.keepsafe.command.BannerAdSuccessCommand
import com.cylerix.android.keepsafe.command.JumpToTabCommand
import com.cylerix.android.keepsafe.command.RewardADCommand
import com.cylerix.android.keepsafe.command.RewardAdSuccessCommand
import com.cylerix.android.keepsafe.data.CleanedRam
import com.cylerix.android.keepsafe.data.CloseALLAccelerate
import com.cylerix.android.keepsafe.data.CloseALLAccelerateDetail
import com.cylerix.android.keepsafe.data.UseReportManager
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.AcceleratePermissionStepDialog
import com.cylerix.android.keepsafe.ui.dialog.AcceleratePermissionTipDialog
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.BonusUtils
import com.cylerix.android.keepsafe.util.CheckingUtils
import com.cylerix.android.keepsafe.util.HomeGuideUtils
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.getLackPermissionList
import com.cylerix.android.keepsafe.util.openBackgroundPopSettings
import com.cylerix.android.keepsafe.util.applyLightTheme
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsafe.widget.ResultRecommendView
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.NetworkUtils
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_accelerate_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.android.skyunion.bonus.R as BonusR
import com.skyunion.android.base.R as BaseR

class AccelerateDetailActivity : BaseActivity() {

    /**
     * Built in initView; touching any of these four before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var permissionSingleDialog: PermissonSingleDialog
    private lateinit var permissionTipDialog: AcceleratePermissionTipDialog
    private lateinit var permissionStepDialog: AcceleratePermissionStepDialog
    private lateinit var permissionConfirmDialog: PermissionUserConfirmDialog

    /**
     * Created by initBoxDialog and set back to null by its dismiss listener and in onDestroy, so
     * null means no chest dialog currently exists.
     */
    var taskDoneDialog: TaskDoneDialog? = null
    //为true时奖励视频由宝箱弹窗发起
    var isRewardPending: Boolean = false

    /**
     * Copied from the "intent_param_mode" extra in initData with default 1; the values 0, 1 and 2
     * select the result text, and loadBonusView builds the chest dialog only when this is not 0.
     */
    private var mode = 0

    /**
     * The permission polling timer; startPermissionTimer replaces it, while the confirm click,
     * onResume and onDestroy cancel it.
     */
    private var timer: Timer? = null
    //是否展示原生广告，原生广告只能展示一次
    private var isNativeAdShown = false
    /**
     * Set once showBannerAdNew gets past the suppression check; if it is still false when the
     * activity finishes, onPause reports the native placement as not shown.
     */
    private var isNativeAdReq = false
    /**
     * Result of the last AdManager.showRewardAd call made by showRewardAd.
     */
    private var rewardAdLoaded = false
    /**
     * Opens MainActivity with mode 16 but does not finish this activity.
     */
    private fun jumpToHome() {
        val intent = Intent(this@AccelerateDetailActivity, MainActivity::class.java)
        intent.putExtra("intent_param_mode", 16)
        startActivity(intent)
    }

    /**
     * Posts CloseALLAccelerate for its EventBus subscribers, finishes this screen, then opens the
     * scan-and-list screen.
     */
    private fun jumpToScanList() {
        EventBus.getDefault().post(CloseALLAccelerate())
        finish()
        startActivity(Intent(this@AccelerateDetailActivity, AccelerateScanAndListActivity::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_accelerate_detail
    }

    /**
     * Every RxBus stream is bound to the activity lifecycle, and each error consumer is empty, so
     * a failing stream ends without any visible effect.
     */
    override fun initListener() {
        // Requests the first missing permission in the fixed order usage stats, accessibility,
        // background pop; when none is missing, the click does nothing.
        permissionStepDialog.setContinueClick {
            logEvent("PhoneBoost_PermissionApplication3_Check_Click")
            val lackPermissionList = getLackPermissionList(this@AccelerateDetailActivity)
            if (lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                requestPermission("android.permission.PACKAGE_USAGE_STATS")
            } else if (lackPermissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                requestPermission("android.permission.BIND_ACCESSIBILITY_SERVICE")
            } else if (lackPermissionList.contains("BACKGROUND_POP")) {
                requestPermission("BACKGROUND_POP")
            }
        }
        // Lets a native ad that reports success after the first delayed attempt still be shown,
        // but only if none has been shown yet.
        RxBus.getInstance().toFlowable(BannerAdSuccessCommand::class.java).compose(bindToLifecycle())
            .subscribe({
                L.log("showNativeView AccelerateNAdCommand")
                if (!isNativeAdShown) {
                    showBannerAdNew()
                }
            }, { })
        // On success the outcome depends on who started the ad: when the chest dialog did
        // (isRewardPending), its dismiss listener is notified; otherwise a chest dialog is built
        // and shown.
        RxBus.getInstance().toFlowable(RewardADCommand::class.java).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ command ->
                if (isFinishing) {
                    return@subscribe
                }
                hideRewardLoading()
                if (command.isSuccess()) {
                    println("~~~=== $isRewardPending")
                    if (isRewardPending) {
                        taskDoneDialog?.notifyDismissListener()
                    } else {
                        initBoxDialog()
                        showBoxDF()
                    }
                }
            }, { })
        // A reward amount of -1 shows a network error toast, 1 shows the rewarded ad again in
        // vg_reward, and any other value only dismisses the loading view.
        RxBus.getInstance().toFlowable(RewardAdSuccessCommand::class.java).compose(bindToLifecycle())
            .subscribe({ command ->
                if (isFinishing) {
                    return@subscribe
                }
                dismissLoading()
                val state = command.getRewardAmount()
                if (state != -1) {
                    if (state == 1) {
                        AdManager.showRewardAd(ADFrom.PLACE_REWARD_ACCELERATE_RESULT_N, this, vg_reward)
                    }
                } else {
                    ToastUtils.showToast(BaseR.string.network_error_desc)
                }
            }, { })
    }

    /**
     * EventBus handler; this activity registers itself in initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(close: CloseALLAccelerateDetail) {
        finish()
    }

    /**
     * The index is -1 when path is not in the permissionArray snapshot; toOpenSettingsAndShowGuide
     * does not use it.
     */
    private fun requestPermission(path: String) {
        toOpenSettingsAndShowGuide(path, permissionArray.indexOf(path))
    }

    /**
     * Runs on the UI thread because it shows dialogs and posts the float window; each branch opens
     * the matching settings page, and the getString results are not used.
     */
    private fun toOpenSettingsAndShowGuide(path: String, index: Int) {
        runOnUiThread {
            when (path) {
                "android.permission.BIND_ACCESSIBILITY_SERVICE" -> {
                    logEvent("PhoneBoost_PermissionApplication2_Guide_Show")
                    PermissionsHelper.openAccessibilitySettings(this, 0)
                    getString(BonusR.string.PhoneBoost_OpenAccessibilityPermission)
                }
                "android.permission.PACKAGE_USAGE_STATS" -> {
                    PermissionsHelper.openUsageAccessSettings(this, 0)
                    getString(BonusR.string.PhoneBoost_OpenAccessPermission)
                }
                "BACKGROUND_POP" -> {
                    openBackgroundPopSettings(this)
                    getString(BonusR.string.PhoneBoost_OpenAccessibilityPermission)
                    // The step dialog is closed only if it is attached, and the user-confirm
                    // dialog takes its place for background-pop.
                    if (permissionStepDialog.isAdded) {
                        permissionStepDialog.dismiss()
                    }
                    if (!isFinishing) {
                        permissionConfirmDialog.show(supportFragmentManager, "123")
                    }
                    // "Not sure" runs this same path again: it reopens the settings page, shows
                    // the confirm dialog again and restarts the guide.
                    permissionConfirmDialog.setNotSureClick {
                        logEvent("PhoneBoost_PermissionApplication4_CheckDialog_NoSure_Click")
                        requestPermission("BACKGROUND_POP")
                    }
                    logEvent("PhoneBoost_PermissionApplication4_CheckDialog_Show")
                    logEvent("PhoneBoost_PermissionApplication4_Guide_Show")
                    // The confirm click is taken as the grant itself: both preferences are set to
                    // true and polling stops without calling getLackPermissionList.
                    permissionConfirmDialog.setConfirmClick {
                        logEvent("PhoneBoost_PermissionApplication4_CheckDialog_Opened_Click")
                        permissionConfirmDialog.dismiss()
                        SPHelper.getInstance().putBoolean("deep_clean_completed", true)
                        SPHelper.getInstance().putBoolean("open_background_pop_permission", true)
                        timer?.cancel()
                        jumpToHome()
                    }
                }
            }
            //延迟显示悬浮引导
            BaseApp.postDelayed(Runnable {
                if (path == "BACKGROUND_POP") {
                    FloatWindow.showPermissionViewBackPop(this)
                } else {
                    FloatWindow.showPermissionView(this)
                }
            }, 500)
            // When hasPopupPermission is false no timer starts here, and only onResume checks the
            // permissions afterwards.
            if (hasPopupPermission) {
                startPermissionTimer(path)
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    override fun initData() {
        SPHelper.getInstance().putLong("last_accelerate_or_cool_down_time", System.currentTimeMillis())
        HomeGuideUtils.recordLastTask(3)

        // A snapshot taken at start; every later index lookup uses this list, not the live one.
        permissionArray = getLackPermissionList(this@AccelerateDetailActivity)

        if (permissionArray.size == 0) {
            logEvent("PhoneBoost_CleaningResult_Show")
        } else {
            logEvent("PhoneBoost_CleaningResult1_Show")
        }

        // The guard prevents EventBus from throwing because this subscriber is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        try {
            //应用
            val processCnt = intent.getIntExtra("intent_param_amount_app", 0)
            //内存
            val cleanRam = intent.getIntExtra("intent_param_amount_ram", 0)

            // Clears the home RAM refresh flag and broadcasts the freed amount to EventBus
            // subscribers.
            SPHelper.getInstance().putBoolean("refresh_home_ram", false)
            EventBus.getDefault().post(CleanedRam(cleanRam))
            mode = intent.getIntExtra("intent_param_mode", 1)
            loadAd()
            loadRecommand()
            loadBonusView()
            // Any mode outside 0–2 leaves the image and text as the layout defines them.
            when (mode) {
                0 -> {
                    if (permissionArray.size == 0) {
                        logEvent("PhoneBoost_Excellent_Result_Show")
                    } else {
                        logEvent("PhoneBoost_Excellent_Scaning_Show")
                    }
                    imgResult.setImageDrawable(ContextCompat.getDrawable(this@AccelerateDetailActivity, R.drawable.icon_43))
                    tvResult.text = getString(BonusR.string.Home_CleanResult_Content2)
                }
                1 -> {
                    logEvent("PhoneBoost_Result_DeepFreeMemory_Show")
                    imgResult.setImageDrawable(ContextCompat.getDrawable(this@AccelerateDetailActivity, R.drawable.icon_43))
                    // The displayed RAM is twice the extra; for example cleanRam 600 gives
                    // formatSize(1200), which is "1.17GB", and cleanRam 300 gives "600MB".
                    tvResult.text = getString(BonusR.string.PhoneBoost_Result_FreeMemoryResult, processCnt, formatSize(cleanRam * 2))
                    // 2L makes the product a Long; for example 1100 MB doubled is 2200 MB, which
                    // is 2,306,867,200 bytes and above Int.MAX_VALUE.
                    UseReportManager.recordScreenTime((cleanRam * 2L) * 1024 * 1024)
                }
                // Shows the same text as mode 1 but logs no event and records nothing.
                2 -> {
                    imgResult.setImageDrawable(ContextCompat.getDrawable(this@AccelerateDetailActivity, R.drawable.icon_43))
                    tvResult.text = getString(BonusR.string.PhoneBoost_Result_FreeMemoryResult, processCnt, formatSize(cleanRam * 2))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
        AdManager.preloadAd(AdManager.UNIT_REWARD)
    }

    /**
     * 权限提示
     */
    private var permissionArray = ArrayList<String>()
    /**
     * Indexes into permissionArray for which the timer has relaunched this activity; onNewIntent
     * removes one on each handled return, so an index causes at most one relaunch while it stays
     * here.
     */
    private val handledPermissions = hashSetOf<Int>()
    /**
     * onResume runs its fallback check only while this is true, and clears it first so the check
     * runs once.
     */
    private var needCheckPermission = false
    /**
     * Stays -1 until the first timer tick that still finds missing permissions sets it from path;
     * after that it points at the permission currently being requested.
     */
    private var permissionIndex = -1
    /**
     * Creates the four permission dialogs that later code depends on, hides vgResult completely,
     * gives the window a white background and attaches this activity to AdManager.
     */
    override fun initView(savedInstanceState: Bundle?) {
        logEvent("PhoneBoost_Result_Show")
        LogUtil.log(TAG, "initView执行")
        initStatusBar()
        applyLightTheme(statusBarView, titleBar, this)

        titleBar.setSubPageTitle(BonusR.string.Home_ScanResult_PhoneBoost)

        permissionStepDialog = AcceleratePermissionStepDialog()
        permissionTipDialog = AcceleratePermissionTipDialog()
        permissionSingleDialog = PermissonSingleDialog()
        permissionConfirmDialog = PermissionUserConfirmDialog()

        vgResult.alpha = 0f
        vgResult.visibility = View.GONE
        if (SafeApplication.isNewUser()) {
            logEvent("Homepage_newuser_speedup_overpage")
        }
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, BaseR.color.white)))

        AdManager.attachActivity(this)
    }

    override fun initOther() {

    }
    
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtil.log(TAG, "onConfigurationChanged调用")
    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: List<String>) {
    }

    /**
     * Reports whether a rewarded ad is ready; the recommendation view receives this value.
     */
    private fun isAdLoaded(): Boolean {
        return AdManager.isAdLoaded(AdManager.UNIT_REWARD)
    }

    /**
     * The first native ad attempt waits 1000 ms; later attempts come from BannerAdSuccessCommand.
     */
    private fun loadAd() {
        BaseApp.postDelayed(Runnable {
            showBannerAdNew()
        }, 1000)
    }

    /**
     * 展示原生广告
     */
    private fun showBannerAdNew() {
        // Returning before the flag is set means a suppressed placement is reported as not shown
        // when the activity finishes.
        if (AdManager.isSuppressed()) {
            return
        }
        isNativeAdReq = true
        if (isNativeAdShown) {
            return
        }
        AdManager.reportAdTrigger(AdManager.UNIT_REWARD, ADFrom.PLACE_ACCELERATE_RESULT_N)
        // The return value of showNativeAd decides everything after it; only a shown ad is made
        // visible and faded in from alpha 0 over 500 ms.
        isNativeAdShown = AdManager.showNativeAd(ADFrom.PLACE_ACCELERATE_RESULT_N, common_native_ad)
        if (isNativeAdShown) {
            common_native_ad.visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(common_native_ad, View.ALPHA, 0f, 1f)
            animator.duration = 500
            animator.start()
        }
    }

    /**
     * With no ad loaded and no network it shows a toast and stops; with no ad loaded but a network
     * it shows the loading view and still tries to show the ad.
     */
    private fun showRewardAd() {
        if (!AdManager.isAdLoaded(AdManager.UNIT_REWARD) && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(BonusR.string.Subscribe_NoNet)
            return
        }

        if (!AdManager.isAdLoaded(AdManager.UNIT_REWARD) && NetworkUtils.isNetworkAvailable(this)) {
            showLoading()
        }

        rewardAdLoaded = AdManager.showRewardAd(
            ADFrom.PLACE_REWARD_ACCELERATE_RESULT_N,
            this,
            vg_reward
        )
        // The reward loading view is removed again when RewardADCommand arrives.
        if (rewardAdLoaded) {
            showRewardLoading()
        }
    }

    /**
     * Populates the recommendation view 800 ms later; the ?. call skips this when the view lookup
     * returns null.
     */
    private fun loadRecommand() {
        BaseApp.postDelayed(Runnable {
            result_recommend_view?.apply {
                populate(
                    ResultRecommendView.PageFrom.ACCELERATE, 2,
                    isAdLoaded(), false
                )
            }
            println("${result_recommend_view?.count}")
        }, 800)
    }

    /**
     * Exactly 1024 stays "1024MB"; "###.00" always prints two decimals, for example 1536 gives
     * "1.50GB", and DecimalFormat uses the default locale's decimal separator.
     */
    private fun formatSize(ramCount: Int): String {
        return if (ramCount > 1024) {
            DecimalFormat("###.00").format(ramCount/1024.0) + "GB"
        } else {
            "${ramCount}MB"
        }
    }

    /**
     * Returns at once when checking is disabled; in mode 0 the chest dialog is not built here, so
     * the delayed showBoxDF does nothing unless a dialog was created elsewhere.
     */
    private fun loadBonusView() {
        if (!CheckingUtils.isCheckEnabled()) {
            return
        }
        if (mode != 0) {
            initBoxDialog()
        }
        BaseApp.postDelayed(Runnable {
            // The runnable runs 1000 ms later and may find the activity already closing, so it
            // stops before touching fragments or views.
            if (isFinishing || isDestroyed) {
                return@Runnable
            }
            showBoxDF()
            if (taskDoneDialog != null) {
                logEvent("PhoneBoost_Treasure_Chest_Show")
            }
            if (CheckingUtils.isCheckEnabled()) {
                BonusUtils.showBonusView(
                    vg_bonus,
                    "exec_speed_up", object : BonusUtils.Call {
                        // "view_video_ads" starts a rewarded ad with isRewardPending false, so a
                        // successful RewardADCommand then builds and shows the chest dialog; the
                        // tab event switches the home screen to tab 1 and closes this screen.
                        override fun clickEvent(event: String?) {
                            println("~~~===$event")
                            when (event) {
                                "view_video_ads" -> {
                                    if (AdManager.isRewardNeedNetwork() && !NetworkUtils.isNetworkAvailable(this@AccelerateDetailActivity)) {
                                        ToastUtils.showToast(BonusR.string.Subscribe_NoNet)
                                        return
                                    }
                                    logEvent("PhoneBoost_Treasure_Open_Click")

                                    showRewardAd()

                                    isRewardPending = false
                                    println("~~~===1${event}")
                                }
                                "client_type_tab_bonus_20200825" -> {
                                    RxBus.getInstance().post(JumpToTabCommand(1))
                                    finish()
                                    println("~~~===2${event}")
                                }
                            }
                        }
                    })
            }
        }, 1000)
    }

    /**
     * Does nothing while taskDoneDialog is null.
     */
    private fun showBoxDF() {
        taskDoneDialog?.show(supportFragmentManager, TaskDoneDialog::class.java.name)

        println("~~~===  showBoxDF")
    }

    /**
     * Builds the dialog only once; its callback checks the network, then sets isRewardPending
     * before showing the ad, so the RewardADCommand handler notifies this dialog instead of
     * opening a new one.
     */
    private fun initBoxDialog() {
        if (taskDoneDialog == null) {
            taskDoneDialog = BonusUtils.showTaskDoneDialog("exec_speed_up") {
                if (AdManager.isRewardNeedNetwork() && !NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToast(BonusR.string.Subscribe_NoNet)
                    return@showTaskDoneDialog
                }
                isRewardPending = true
                showRewardAd()
            }
            // Clearing the field on dismiss lets the next initBoxDialog call build a fresh dialog.
            taskDoneDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                taskDoneDialog = null
            })
        }
    }

    /**
     * 每秒检查一次权限授予情况
     */
    private fun startPermissionTimer(path: String) {
        // Any earlier timer is cancelled first, so only one polls at a time.
        if (null != timer) {
            try {
                timer?.cancel()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        timer = Timer()
        // Ticks start immediately and then repeat every 1000 ms on the Timer's own thread. So
        // getLackPermissionList, sendEvent and jumpToHome all run off the main thread here.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                LogUtil.log(this@AccelerateDetailActivity.TAG, "检查权限定时任务正常")
                val lackPermissionList = getLackPermissionList(this@AccelerateDetailActivity)
                // With nothing missing, the permissionArray snapshot picks the event to log; the
                // timer then cancels itself and goes home.
                if (lackPermissionList.size == 0) {
                    if (permissionArray.contains("android.permission.PACKAGE_USAGE_STATS")) {
                        logEvent("PhoneBoost_PermissionApplication1_Open")
                    } else if (permissionArray.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                        logEvent("PhoneBoost_PermissionApplication2_Open")
                    }
                    SPHelper.getInstance().putBoolean("deep_clean_completed", true)
                    LogUtil.log(this@AccelerateDetailActivity.TAG, "权限已经都满足了")
                    cancel()
                    jumpToHome()
                } else {
                    LogUtil.log(this@AccelerateDetailActivity.TAG, "权限还不满足")
                    // For example, with permissionArray [usage stats, accessibility, background
                    // pop] and path accessibility, the index becomes 1.
                    if (permissionIndex == -1) {
                        permissionIndex = permissionArray.indexOf(path)
                    }
                    LogUtil.log(this@AccelerateDetailActivity.TAG, "lackPermissionList为$lackPermissionList")
                    // Once that permission leaves the live list, the index moves to the first one
                    // still missing; for example, background pop gives 2, and the first time an
                    // index is seen this activity is started again.
                    if (!lackPermissionList.contains(permissionArray[permissionIndex])) {
                        if ("android.permission.PACKAGE_USAGE_STATS" == permissionArray[permissionIndex]) {
                            logEvent("PhoneBoost_PermissionApplication1_Open")
                        } else if ("android.permission.BIND_ACCESSIBILITY_SERVICE" == permissionArray[permissionIndex]) {
                            logEvent("PhoneBoost_PermissionApplication2_Open")
                        }
                        permissionIndex = permissionArray.indexOf(lackPermissionList[0])
                        if (!handledPermissions.contains(permissionIndex)) {
                            handledPermissions.add(permissionIndex)
                            startActivity(Intent(this@AccelerateDetailActivity, AccelerateDetailActivity::class.java))
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * A handled return removes the index and requests that permission, which opens the next
     * settings page; an index that is not in the set is logged as a repeat and ignored. The
     * getLackPermissionList result is not used.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (handledPermissions.contains(permissionIndex)) {
            LogUtil.log(TAG, "onNewIntent,跳转回页面处理")
            handledPermissions.remove(permissionIndex)
            getLackPermissionList(this)
            requestPermission(permissionArray[permissionIndex])
        } else {
            LogUtil.log(TAG, "onNewIntent,跳转回页面不处理，重复")
        }
    }

    /**
     * Reports only when finishing; at most one report fires, because isNativeAdShown can become
     * true only after isNativeAdReq is set.
     */
    override fun onPause() {
        super.onPause()
        L.log("accelerate onPause")
        if (isFinishing) {
            if (!isNativeAdReq) {
                AdManager.reportAdNotShown(AdManager.UNIT_REWARD, ADFrom.PLACE_ACCELERATE_RESULT_N)
            }
            if (isNativeAdShown) {
                AdManager.reportAdShown(AdManager.UNIT_REWARD)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        L.log("accelerate onStop")
    }

    /**
     * Stops polling, unregisters the bonus observer and closes the chest dialog with
     * dismissAllowingStateLoss, because instance state may already be saved.
     */
    override fun onDestroy() {
        super.onDestroy()
        L.log("accelerate onDestroy")
        timer?.cancel()
        timer = null
        BonusUtils.unregisterObserver()
        if (null != taskDoneDialog) {
            taskDoneDialog?.dismissAllowingStateLoss()
        }
        taskDoneDialog = null
    }

    /**
     * Removes both floating guides when the user comes back from settings, then checks the
     * permissions again.
     */
    override fun onResume() {
        super.onResume()
        FloatWindow.dismissPermissionViewDelayed(this)
        FloatWindow.dismissPermissionViewBackPopDelayed(this)
        val lackPermissionList = getLackPermissionList(this)
        // While the step dialog is shown, no missing permission leads to the scan list; otherwise
        // the dialog gets the missing count and a granted or revoked mark for each of the three
        // permissions.
        if (permissionStepDialog.isAdded) {
            if (lackPermissionList.size == 0) {
                jumpToScanList()
                SPHelper.getInstance().putBoolean("deep_clean_completed", true)
            } else {
                permissionStepDialog.showStep(lackPermissionList.size)
                if (lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                    permissionStepDialog.markRevoked("android.permission.PACKAGE_USAGE_STATS")
                } else {
                    logEvent("PhoneBoost_PermissionApplication1_Open")
                    permissionStepDialog.markGranted("android.permission.PACKAGE_USAGE_STATS")
                }
                if (lackPermissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                    permissionStepDialog.markRevoked("android.permission.BIND_ACCESSIBILITY_SERVICE")
                } else {
                    logEvent("PhoneBoost_PermissionApplication2_Open")
                    permissionStepDialog.markGranted("android.permission.BIND_ACCESSIBILITY_SERVICE")
                }
                if (lackPermissionList.contains("BACKGROUND_POP")) {
                    permissionStepDialog.markRevoked("BACKGROUND_POP")
                } else {
                    permissionStepDialog.markGranted("BACKGROUND_POP")
                }
            }
        } else {
            // The fallback path used when no timer is polling: it runs once per
            // needCheckPermission and goes home only when nothing is missing.
            if (!hasPopupPermission && needCheckPermission) {
                needCheckPermission = false
                if (lackPermissionList.size == 0) {
                    if (permissionArray.contains("android.permission.PACKAGE_USAGE_STATS")) {
                        logEvent("PhoneBoost_PermissionApplication1_Open")
                    } else if (permissionArray.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                        logEvent("PhoneBoost_PermissionApplication2_Open")
                    }
                    SPHelper.getInstance().putBoolean("deep_clean_completed", true)
                    timer?.cancel()
                    jumpToHome()
                }
            }
        }
    }

    companion object
}
