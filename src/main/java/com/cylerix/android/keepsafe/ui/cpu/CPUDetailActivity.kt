/*
 * Shows the CPU cooling result screen and runs the native, reward-video and bonus-task ads around
 * it. initView picks the icon and text from the intent mode, and it schedules the native ad only
 * when the reward unit is ready. It shows the recommend view after 800 ms and, if checks are
 * enabled, the task-done dialog and bonus view after 1000 ms. initListener reacts to bus commands
 * that retry the native ad, finish a reward video or report a reward load. The flags
 * resultAdShown, nativeAdShown and videoAdRequested tie these paths together, and onDestroy relies
 * on them when reporting.
 */
package com.cylerix.android.keepsafe.ui.cpu

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import com.android.skyunion.bonus.ui.video.TaskDoneDialog
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.command.CpuNAdCommand
import com.cylerix.android.keepsafe.command.JumpToTabCommand
import com.cylerix.android.keepsafe.command.RewardADCommand
import com.cylerix.android.keepsafe.command.RewardAdSuccessCommand
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.event.CpuCoolingEvent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.BonusUtils
import com.cylerix.android.keepsafe.util.CheckingUtils
import com.cylerix.android.keepsafe.util.HomeGuideUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.applyLightTheme
import com.cylerix.android.keepsafe.widget.ResultRecommendView
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.NetworkUtils
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_cpu_detail.*

/**
 * cpu清理结果页
 */
class CPUDetailActivity : BaseActivity() {
    // Read from the intent, defaulting to 0. Mode 0 logs the excellent event, while 1 and 2 log a
    // CpuCoolingEvent with the process count and show the second text.
    private var mode = 0 // 清理结果模式： 0完美
    // Set once loadNativeAd gets past its suppression check, or once onDestroy reports an error,
    // so that exactly one of the two reports is sent.
    private var resultAdShown = false // 结果页广告是否已上报
    var taskDoneDialog: TaskDoneDialog? = null
    // Stays false until showNativeAd succeeds, which lets CpuNAdCommand retry the native ad later.
    private var nativeAdShown = false
    // Decides what a successful RewardADCommand does. When true, the existing dialog's dismiss
    // listener is notified; when false, a new dialog is built and shown.
    var videoAdRequested = false // 奖励视频是否由任务完成弹窗发起
    private var pageSuffix = Constants.from

    override fun initView(savedInstanceState: Bundle?) {
        logEvent("CPU_Overpage_Show")
        logEvent("CPU_Overpage_Show$pageSuffix")

        hasStoragePermission()
        // Missing extras give 0 for the count and 0 for the mode, so the excellent result is
        // shown.
        val cleanProcess = intent.getIntExtra("intent_param_appnum", 0)
        mode = intent.getIntExtra("intent_param_mode", 0)
        titleBar.setSubPageTitle(R.string.CPU_Cooling)
        applyLightTheme(statusBarView, titleBar, this)
        // A mode other than 0, 1 or 2 sets neither image nor text, leaving the layout defaults.
        when (mode) {
            0 -> {
                logEvent("CPUCool_Excellent_Show")
                ivResult.setImageResource(R.drawable.icon_43)
                tvResult.text = getString(R.string.CPUCooling_Content1)
            }
            1 -> {
                UpEventUtil.logBaseEvent(CpuCoolingEvent(cleanProcess))
                ivResult.setImageResource(R.drawable.icon_43)
                tvResult.text = getString(R.string.CPUCooling_Content2)
            }
            2 -> {
                UpEventUtil.logBaseEvent(CpuCoolingEvent(cleanProcess))
                ivResult.setImageResource(R.drawable.icon_43)
                tvResult.text = getString(R.string.CPUCooling_Content2)
            }
        }
        vgResult.visibility = View.GONE
        // When the reward unit is not ready yet, the native ad waits for a CpuNAdCommand instead.
        if (isAdReady()) {
            scheduleNativeAd()
        }
        showRecommendView()

        AdManager.reportAdActivityStart(AdManager.UNIT_REWARD)
        AdManager.loadRewardAd2()
        scheduleDialogs()
    }

    private fun isAdReady(): Boolean {
        return AdManager.isAdReady(AdManager.UNIT_REWARD)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cpu_detail
    }

    override fun initPresenter() {

    }

    private fun scheduleDialogs() {
        // 判断是否可弹窗
        if (!CheckingUtils.isCheckEnabled()) {
            return
        }
        // For mode 0 no dialog is built here, so the delayed show below is a no-op through the
        // safe call.
        if (mode != 0) {
            initBoxDialog()
        }

        // The one-second delay can outlive the activity, so the check stops the dialog from being
        // shown on a finishing or destroyed activity.
        BaseApp.postDelayed({
            if (isFinishing || isDestroyed) {
                return@postDelayed
            }
            taskDoneDialog?.show(supportFragmentManager, TaskDoneDialog::class.java.name)
            // The bonus view is offered only when the task set is empty.
            if (BonusUtils.isTaskSetEmpty()) {
                BonusUtils.showBonusView(vg_bonus, "exec_cpu_cooldown", object : BonusUtils.Call {
                    override fun clickEvent(event: String?) {
                        when (event) {
                            "client_type_tab_bonus_20200825" -> {
                                RxBus.getInstance().post(JumpToTabCommand(1))
                                finish()
                            }
                            "view_video_ads" -> {
                                // Cleared so that a finished video from this view builds and shows
                                // a fresh task-done dialog.
                                videoAdRequested = false
                                if (AdManager.isRewardAdFailed() && !NetworkUtils.isNetworkAvailable(this@CPUDetailActivity)) {
                                    ToastUtils.showToast(R.string.Subscribe_NoNet)
                                } else {
                                    loadRewardAd()
                                }
                            }
                        }
                    }
                })
            }
        }, 1000L)
    }

    // Offline with no ready ad only shows a toast. Online with no ready ad shows loading until
    // RewardAdSuccessCommand dismisses it. Reward loading is hidden again in the RewardADCommand
    // handler.
    private fun loadRewardAd() {
        if (!AdManager.isAdReady(AdManager.UNIT_REWARD) && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.Subscribe_NoNet)
            return
        }
        if (!AdManager.isAdReady(AdManager.UNIT_REWARD) && NetworkUtils.isNetworkAvailable(this)) {
            showLoading()
        }
        if (AdManager.showRewardAd2(ADFrom.PLACE_REWARD_CPU_RESULT_N, this, vg_reward)) {
            showRewardLoading()
        }
    }

    private fun scheduleNativeAd() {
        BaseApp.postDelayed({
            loadNativeAd()
        }, 1000L)
    }

    private fun loadNativeAd() {
        if (AdManager.isSuppressed()) {
            return
        }
        resultAdShown = true
        AdManager.reportAdShow(AdManager.UNIT_REWARD, ADFrom.PLACE_CPU_RESULT_N)
        // A false result keeps the container hidden and leaves retries open.
        nativeAdShown = AdManager.showNativeAd(ADFrom.PLACE_CPU_RESULT_N, common_native_ad)
        if (nativeAdShown) {
            common_native_ad.visibility = View.VISIBLE
            // Fades the ad in from fully transparent to opaque over 500 ms.
            val animator = ObjectAnimator.ofFloat(common_native_ad, View.ALPHA, 0f, 1f)
            animator.duration = 500
            animator.start()
        }
    }

    override fun initListener() {
        RxBus.getInstance().toObservable(CpuNAdCommand::class.java)
                .compose(bindToLifecycle())
                .subscribe({
                    if (!nativeAdShown) {
                        loadNativeAd()
                    }
                }, {

                })
        // Results are observed on the main thread because the handler touches dialogs and views.
        RxBus.getInstance().toObservable(RewardADCommand::class.java)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (isFinishing) {
                        return@subscribe
                    }
                    hideRewardLoading()
                    if (it.isSuccess) {
                        if (videoAdRequested) {
                            taskDoneDialog?.notifyDismissListener()
                        } else {
                            initBoxDialog()
                            showTaskDoneDialogNow()
                        }
                    }
                }, {})

        RxBus.getInstance().toObservable(RewardAdSuccessCommand::class.java)
                .compose(bindToLifecycle())
                .subscribe({
                    if (isFinishing) {
                        return@subscribe
                    }
                    dismissLoading()
                    // rewardAmount is used as a status. A value of 1 shows the now-loaded reward
                    // ad, -1 shows a network error toast, and any other value only dismisses the
                    // loading.
                    val isSuccess = it.rewardAmount
                    when (isSuccess) {
                        1 -> AdManager.showRewardAd2(ADFrom.PLACE_REWARD_CPU_RESULT_N, this, vg_reward)
                        -1 -> ToastUtils.showToast(com.skyunion.android.base.R.string.network_error_desc)
                    }
                }, {})
    }


    private fun showTaskDoneDialogNow() {
        taskDoneDialog?.show(supportFragmentManager, TaskDoneDialog::class.java.name)
    }

    // Builds the dialog at most once while one exists. Its dismiss listener clears the field, so
    // the next call creates a new dialog.
    private fun initBoxDialog() {
        if (taskDoneDialog == null) {
            taskDoneDialog = BonusUtils.showTaskDoneDialog("exec_cpu_cooldown") {
                // With a failed reward ad and no network, the click only shows a toast and
                // videoAdRequested stays unchanged.
                if (AdManager.isRewardAdFailed() && !NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToast(R.string.Subscribe_NoNet)
                    return@showTaskDoneDialog
                }
                videoAdRequested = true
                loadRewardAd()
            }
            taskDoneDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                taskDoneDialog = null
            })
        }
    }

    override fun initOther() {
        // Stores the current time under the shared key for the last acceleration or cooling run.
        SPHelper.getInstance().putLong("last_accelerate_or_cool_down_time", System.currentTimeMillis())
        HomeGuideUtils.recordLastTask(4)
    }

    private fun showRecommendView() {
        BaseApp.postDelayed({
            // After 800 ms, the view receives whether the reward ad is ready at that moment, not
            // at creation.
            result_recommend_view?.populate(ResultRecommendView.PageFrom.CPU, 9, isAdReady())
        }, 800L)
    }

    override fun onDestroy() {
        // If the native ad path never ran, an error is reported for the placement before the ads
        // are destroyed.
        if (!resultAdShown) {
            resultAdShown = true
            AdManager.reportAdError(AdManager.UNIT_REWARD, ADFrom.PLACE_CPU_RESULT_N)
        }
        AdManager.destroyAds(AdManager.UNIT_REWARD)
        BonusUtils.unregisterObserver()
        super.onDestroy()
    }

    companion object
}
