/*
 * Shows the power-saving result screen: it reads a mode and an app count from the launching
 * intent, fills in the result text, then schedules delayed work for a native banner ad, a
 * recommendation view and, when checking is enabled, a task-done dialog with a bonus view. Reward
 * ads are requested through AdManager, and their outcome comes back as RxBus commands handled in
 * initListener. Those handlers either notify the open task-done dialog or build and show a new
 * one. The rewardPending flag links the two: it is set when the reward is asked for from the
 * dialog and cleared when a successful RewardADCommand arrives. The dialog reference lives until
 * the dialog is dismissed, when its dismiss listener clears it.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.android.skyunion.bonus.R as BonusR
import com.android.skyunion.bonus.ui.video.TaskDoneDialog
import com.cylerix.android.keepsafe.R as KeepsafeR
import com.cylerix.android.keepsafe.command.BannerAdSuccessCommand
import com.cylerix.android.keepsafe.command.JumpToTabCommand
import com.cylerix.android.keepsafe.command.RewardADCommand
import com.cylerix.android.keepsafe.command.RewardAdSuccessCommand
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.BonusUtils
import com.cylerix.android.keepsafe.util.CheckingUtils
import com.cylerix.android.keepsafe.util.MainBadgerUtil
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.applyLightTheme
import com.cylerix.android.keepsafe.widget.ResultRecommendView
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.R as BaseR
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.NetworkUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class BatteryDetailActivity : BaseActivity() {
    /**
     * Set true once showNativeAd gets past the suppression check; if it is still false, onDestroy
     * reports an ad error.
     */
    private var adShownOnce = false
    /**
     * Holds the result of the last showBannerAd2 call. It stops a second show, and onDestroy uses
     * it to decide whether to destroy banner ads.
     */
    private var nativeAdShown = false

    /**
     * Read from intent_param_mode. 0 shows the "best" text and skips building the dialog up front;
     * 1 and 2 show the closed-app count; any other value leaves the layout's own image and text.
     */
    private var mode = 0

    private var taskDoneDialog: TaskDoneDialog? = null
    /**
     * True when the reward was requested from the task-done dialog, so the RewardADCommand handler
     * notifies that dialog instead of creating a new one.
     */
    private var rewardPending = false

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_detail
    }

    override fun initViews() {

    }

    override fun initData() {}

    override fun initView(bundle: Bundle?) {
        recordUserEvent("SavePower_Result_Show")
        // Defaults to 0 when the extra is missing. For modes 1 and 2 it is formatted into
        // PowerSaving_Closed, so a count of 5 becomes "5".
        var appnum = intent.getIntExtra("intent_param_appnum", 0)
        mode = intent.getIntExtra("intent_param_mode", 0)

        hasStoragePermission()

        statusBarView.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))

        titleBar.setSubPageTitle(BonusR.string.PowerSaving)

        when (mode) {
            0 -> {
                recordUserEvent("SavePower_Excellent_Result_Show")
                findViewById<ImageView>(KeepsafeR.id.ivResult)
                    .setImageResource(R.drawable.icon_43)
                findViewById<TextView>(KeepsafeR.id.tvResult)
                    .text = getString(BonusR.string.PowerSaving_Best)
            }
            // Modes 1 and 2 set the same image and text; only mode 1 records an analytics event.
            1 -> {
                recordUserEvent("SavePower_Excellent_Scaning_Show")
                findViewById<ImageView>(KeepsafeR.id.ivResult)
                    .setImageResource(R.drawable.icon_43)
                findViewById<TextView>(KeepsafeR.id.tvResult)
                    .text = getString(BonusR.string.PowerSaving_Closed, appnum.toString())
            }
            2 -> {
                findViewById<ImageView>(KeepsafeR.id.ivResult)
                    .setImageResource(R.drawable.icon_43)
                findViewById<TextView>(KeepsafeR.id.tvResult)
                    .text = getString(BonusR.string.PowerSaving_Closed, appnum.toString())
            }
            else -> {
            }
        }

        val vg = findViewById<LinearLayout>(KeepsafeR.id.vgResult)
        vg.visibility = View.GONE

        // The native ad and the recommendation view are posted with a delay, so they run after
        // initView returns even though they are called here.
        scheduleNativeAd()

        showRecommendView()
        AdManager.reportAdActivityStart(AdManager.UNIT_REWARD)
        MainBadgerUtil.recordBatteryShowTime()
        AdManager.loadRewardAd2()
        showResultDialogs()
        applyLightTheme(statusBarView, titleBar, this)
        AdManager.loadBannerAd2(this)
    }

    fun setTaskDoneDialog(d: TaskDoneDialog?) {
        this.taskDoneDialog = d
    }

    fun currentTaskDoneDialog(): TaskDoneDialog? = taskDoneDialog

    /**
     * Returns at once when checking is disabled, so no dialog or bonus view appears. For mode 0 no
     * dialog is built here, so the delayed show does nothing unless a dialog already exists.
     */
    private fun showResultDialogs() {
        if (!CheckingUtils.isCheckEnabled()) return

        if (mode != 0) {
            initTaskDoneDialog()
        }

        // The activity may close during the 1000 ms delay, hence the isFinishing/isDestroyed check
        // before touching the fragment manager.
        BaseApp.postDelayed(Runnable {
            if (isFinishing || isDestroyed) {
                return@Runnable
            }
            currentTaskDoneDialog()?.show(supportFragmentManager, TaskDoneDialog::class.java.name)
            // The bonus view is added only when the task set is empty.
            if (BonusUtils.isTaskSetEmpty()) {
                BonusUtils.showBonusView(findViewById(KeepsafeR.id.vg_bonus), "exec_power_saving", object : BonusUtils.Call {
                    override fun clickEvent(tag: String?) {
                        val cur=this@BatteryDetailActivity;
                        // A null tag returns out of clickEvent; tags not listed here do nothing.
                        when (tag ?: return) {
                            "view_video_ads" -> {
                                // The offline toast needs both a previous reward failure and no
                                // network. If the ad has not failed, the show is attempted even
                                // offline.
                                if (AdManager.isRewardAdFailed() && !NetworkUtils.isNetworkAvailable(cur)) {
                                    ToastUtils.showToast(BonusR.string.Subscribe_NoNet)
                                } else {
                                    cur?.showRewardAd()
                                }
                            }
                            "client_type_tab_bonus_20200825" -> {
                                // Posts a request for tab 1 to whoever subscribes to
                                // JumpToTabCommand, then closes this screen.
                                RxBus.getInstance().post(JumpToTabCommand(1))
                                cur.finish()
                            }
                        }
                    }
                })
            }
        }, 1000)
    }

    /**
     * There are three cases. If the ad is not ready and the device is offline, a toast is shown.
     * If it is not ready but the device is online, the loading view appears before the attempt. If
     * it is ready, the show is attempted directly. The reward loading view appears only when
     * showRewardAd2 returns true.
     */
    private fun showRewardAd() {
        if (!AdManager.isAdReady(AdManager.UNIT_REWARD) && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(BonusR.string.Subscribe_NoNet)
        } else {
            if (!AdManager.isAdReady(AdManager.UNIT_REWARD) && NetworkUtils.isNetworkAvailable(this)) showLoading()
            val vg_reward = findViewById<RelativeLayout>(KeepsafeR.id.vg_reward)
            if (AdManager.showRewardAd2(ADFrom.PLACE_REWARD_CPU_RESULT_N, this, vg_reward)) {
                showRewardLoading()
            }
        }
    }

    private fun scheduleNativeAd() {
        BaseApp.postDelayed(Runnable {
            showNativeAd()
        }, 1000)
        
    }

    /**
     * A suppressed return happens before adShownOnce is set, so onDestroy will report an error for
     * this screen.
     */
    private fun showNativeAd() {
        if (AdManager.isSuppressed()) {
            return
        }
        adShownOnce = true
        if (nativeAdShown) return
        AdManager.reportAdShow(AdManager.UNIT_REWARD, ADFrom.PLACE_BATTERY_RESULT_N)
        nativeAdShown = AdManager.showBannerAd2(ADFrom.PLACE_BATTERY_RESULT_N, findViewById(KeepsafeR.id.common_native_ad))
        
        // Fades the card in from alpha 0 to 1 over 500 ms.
        if (nativeAdShown) {
            findViewById<CardView>(KeepsafeR.id.common_native_ad).visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(findViewById<CardView>(KeepsafeR.id.common_native_ad), View.ALPHA, 0F, 1F)
            animator.setDuration(500)
            animator.start()
        }
    }

    override fun initListener() {
        // Covers the case where the 1000 ms attempt failed because the banner had not loaded yet.
        // bindToLifecycle ties the subscription to the activity, and errors are swallowed by the
        // empty consumer.
        RxBus.getInstance().toFlowable(BannerAdSuccessCommand::class.java)
            .compose(bindToLifecycle())
            .subscribe(Consumer<BannerAdSuccessCommand> { cmd ->
                L.debug("showNativeView BatteryNAdCommand")
                if (!nativeAdShown) {
                    showNativeAd()
                }
            }, Consumer<Throwable> {})

        // Delivered on the main thread. Reward loading is hidden for every command, success or
        // not.
        RxBus.getInstance().toFlowable(RewardADCommand::class.java)
            .compose(bindToLifecycle()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<RewardADCommand> { rewardADCommand ->
                if (isFinishing) {
                    return@Consumer
                }
                hideRewardLoading()
                if (rewardADCommand.isSuccess()) {
                    // rewardPending is cleared in both branches. Without a pending dialog,
                    // initTaskDoneDialog reuses any held dialog or builds one, and it is then
                    // shown.
                    if (getRewardPending() && currentTaskDoneDialog() != null) {
                        setRewardPending(false)
                        val dialog = currentTaskDoneDialog()
                        dialog?.notifyDismissListener()
                    } else {
                        setRewardPending(false)
                        initTaskDoneDialog()
                        showTaskDoneDialog()
                    }
                }
            }, Consumer<Throwable> {})

        RxBus.getInstance().toFlowable(RewardAdSuccessCommand::class.java)
            .compose(bindToLifecycle())
            .subscribe(Consumer<RewardAdSuccessCommand> { rewardAdSuccessCommand ->
                if (isFinishing) {
                    return@Consumer
                }
                dismissLoading()
                // -1 shows a network-error toast and 1 retries the reward ad. Any other amount
                // only dismisses the loading view.
                val count = rewardAdSuccessCommand.getRewardAmount()
                when (count) {
                    -1 -> ToastUtils.showToast(BaseR.string.network_error_desc)
                    1 -> {
                        AdManager.showRewardAd2(ADFrom.PLACE_REWARD_CPU_RESULT_N, this, findViewById<RelativeLayout>(KeepsafeR.id.vg_reward))
                    }
                }
            }, Consumer<Throwable> {})
    }

    /**
     * After 800 ms the view is populated for the battery page with 8 and the current ad readiness.
     * The null check covers layouts without this view.
     */
    private fun showRecommendView() {
        BaseApp.postDelayed({
            val view = findViewById<ResultRecommendView>(KeepsafeR.id.result_recommend_view)
            if (view != null) {
                view.populate(ResultRecommendView.PageFrom.BATTERY,
                        8, hasRewardAd())
            }
        }, 800)
    }

    /**
     * The error is reported at most once, only when showNativeAd never passed suppression. Banner
     * ads are destroyed only if one was shown. The bonus observer is unregistered before
     * super.onDestroy.
     */
    override fun onDestroy() {
        if (!adShownOnce) {
            adShownOnce = true
            AdManager.reportAdError(AdManager.UNIT_REWARD, ADFrom.PLACE_BATTERY_RESULT_N)
        }
        if (nativeAdShown) {
            AdManager.destroyAds(AdManager.UNIT_BANNER)
        }
        BonusUtils.unregisterObserver()

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        L.debug("Battery onPause")
    }

    /**
     * Checks readiness of the banner unit, not the reward unit.
     */
    private fun hasRewardAd(): Boolean {
        return AdManager.isAdReady(AdManager.UNIT_BANNER)
    }

    /**
     * Shows whatever dialog is currently held, and does nothing when the reference is null.
     */
    private fun showTaskDoneDialog() {
            currentTaskDoneDialog()?.show(supportFragmentManager, TaskDoneDialog::class.java.name)
        }

    fun setRewardPending(rewardPending: Boolean) {
        this.rewardPending = rewardPending
    }

    fun getRewardPending(): Boolean {
        return this.rewardPending
    }

    /**
     * Builds only when no dialog is held, so repeated calls reuse it. Its click callback shows the
     * offline toast after a failure with no network; otherwise it marks the reward pending and
     * requests the ad.
     */
    private fun initTaskDoneDialog() {
        if (taskDoneDialog == null) {
            taskDoneDialog = BonusUtils.showTaskDoneDialog("exec_power_saving") {
                if (AdManager.isRewardAdFailed() && !NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToast(BonusR.string.Subscribe_NoNet)
                } else {
                    setRewardPending(true)
                    this@BatteryDetailActivity.showRewardAd()
                }
            }
            // Dropping the reference on dismiss means currentTaskDoneDialog() returns null afterwards and
            // the next initTaskDoneDialog builds a fresh dialog.
            taskDoneDialog?.setOnDismissListener(DialogInterface.OnDismissListener { setTaskDoneDialog(null) })
        }
    }

    
    companion object

}
