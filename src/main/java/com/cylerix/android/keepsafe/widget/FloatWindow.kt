/*
 * A process-wide singleton that creates, shows, updates and removes the app's overlay views:
 * progress panels for accelerate, CPU cooling and battery optimizing, a floating ball with its
 * dialog, permission prompts, a guide float, a user report view and two home widgets. Each view is
 * held in a nullable field, so at most one instance of each kind is tracked at a time. Several
 * show methods return early while their field is set, and the matching dismiss methods clear it so
 * the next show builds a fresh view. The permission prompts and the auto-start prompt close
 * themselves after a delay through BaseApp's handler, and on devices where isSpecialDevice() holds
 * that timeout opens the guide float. The scheduled Runnables are kept in fields because
 * removeCallbacks only cancels the same instance that was posted.
 */
package com.cylerix.android.keepsafe.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.WindowManager
import com.cylerix.android.keepsafe.provider.AccelerateProvider
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.isSpecialDevice
import com.cylerix.android.keepsafe.widget.floatwindow.HomeWidgetAccelerate
import com.cylerix.android.keepsafe.widget.floatwindow.HomeWidgetTrashClean
import com.skyunion.android.base.BaseApp
import java.util.concurrent.TimeUnit

object FloatWindow {

    private var userReportView: UserReportView? = null
    @SuppressLint("StaticFieldLeak")
    private var accelerateView: AccelerateView? = null
    @SuppressLint("StaticFieldLeak")
    private var cpuCoolingView: CPUCoolingView? = null
    @SuppressLint("StaticFieldLeak")
    private var batteryOptimizingView: BatteryOptimizingView? = null
    @SuppressLint("StaticFieldLeak")
    private var permissionView: PermissionView? = null
    @SuppressLint("StaticFieldLeak")
    private var permissionViewBase: PermissionViewBase? = null
    @SuppressLint("StaticFieldLeak")
    private var permissionViewBackPop: PermissionViewBackPop? = null

    @SuppressLint("StaticFieldLeak")
    private var otherAutoStartPermissionView: OtherAutoStartPermissionView? = null
    // 悬浮引导框
    private var guideFloatView: GuideFloatView? = null

    @SuppressLint("StaticFieldLeak")
    private var homeWidgetAccelerate: HomeWidgetAccelerate? = null
    @SuppressLint("StaticFieldLeak")
    private var homeWidgetTrashClean: HomeWidgetTrashClean? = null

    private var floatingBallView: FloatingBallView? = null
    private var floatingBallDialogView: FloatingBallDialogView? = null

    private var showPermissionViewRunnable: Runnable? = null
    private var showPermissionViewBackPopRunnable: Runnable? = null

    /**
     * Seven seconds, the auto-close delay for the back-pop prompt and the auto-start prompt;
     * permissionDelayMillis below is two seconds, used by showPermissionView.
     */
    private val popDelayMillis = TimeUnit.SECONDS.toMillis(7)
    private val permissionDelayMillis = TimeUnit.SECONDS.toMillis(2)

    var statusText = ""

    private val windowManager = BaseApp.getInstance().application.getSystemService("window") as WindowManager

    fun setPermissionViewBase(viewBase: PermissionViewBase?) {
        permissionViewBase = viewBase
    }

    fun getGuideFloatView(): GuideFloatView? {
        return guideFloatView
    }

    fun showAccelerate(context: Context?) {
        // Each call builds a new view and overwrites the field without dismissing the old one; the
        // update, animation and progress calls below reach only the latest view, and do nothing if
        // none was ever shown.
        accelerateView = AccelerateView(context)
        accelerateView?.show()
    }

    fun hideAccelerate(context: Context?) {
        accelerateView?.dismiss()
    }

    fun updateAccelerate(accelerateStatus: String, numText: String) {
        accelerateView?.setPercentage(accelerateStatus,numText)
    }

    fun startAccelerateAnimation() {
        accelerateView?.moveOut()
    }

    fun stopAccelerateAnimation() {
        accelerateView?.stopAnimation()
    }

    fun setAccelerateProgress(progress: Float) {
        accelerateView?.setProgress(progress)
    }

    fun showCpuCooling(context: Context?) {
        cpuCoolingView = CPUCoolingView(context)
        cpuCoolingView?.show()
    }

    fun updateCpuTemp(context: Context?, temp: Int) {
        cpuCoolingView?.setTemp(temp.toString())
    }

    fun hideCpuCooling(context: Context?) {
        // The animation is cancelled before the window is dismissed; the field keeps its reference
        // afterwards.
        cpuCoolingView?.cancelAnimation()
        cpuCoolingView?.dismiss()
    }

    fun showBatteryOptimizing(context: Context?) {
        batteryOptimizingView = BatteryOptimizingView(context)
        batteryOptimizingView?.show()
    }

    fun updateBatteryOptimizing(level: Int, count: Int, icon: Drawable) {
        batteryOptimizingView?.setData(level, count, icon)
    }

    fun hideBatteryOptimizing(context: Context?) {
        batteryOptimizingView?.cancelAnimation()
        batteryOptimizingView?.dismiss()
    }

    fun getFloatingBallView(): FloatingBallView? {
        return floatingBallView
    }

    fun getFloatingBallDialogView(): FloatingBallDialogView? {
        return floatingBallDialogView
    }

    fun setFloatingBallDialogView(dialogView: FloatingBallDialogView?) {
        floatingBallDialogView = dialogView
    }

    /**
     * 显示悬浮球
     */
    fun showFloatingBall(context: Context?) {
        // Only one ball is kept; hideFloatingBall clears the field, and until then repeated calls
        // are ignored.
        if (floatingBallView != null) {
            return
        }
        floatingBallView = FloatingBallView(context)
        floatingBallView?.show()
    }

    fun startFloatingBall() {
        floatingBallView?.start()
    }

    fun stopFloatingBall() {
        floatingBallView?.stop()
    }

    /**
     * 隐藏悬浮球
     */
    fun hideFloatingBall(context: Context?) {
        floatingBallView?.dismiss()
        floatingBallView = null
    }

    /**
     * 只清除悬浮球和弹窗
     */
    fun dismissFloatingBallViews() {
        // Unlike hideFloatingBall, this keeps both references, so a later showFloatingBall still
        // returns early.
        floatingBallView?.clear()
        floatingBallDialogView?.clear()
    }

    // 注意Context.getApplicationContext() 和 Application 的区别
    @JvmOverloads
    @SuppressLint("CheckResult")
    fun showPermissionView(context: Context?, delayDismiss: Boolean? = true) {
        // The view is reused across calls and is only recreated after dismissPermissionView nulls
        // the field; it is built on the application context rather than the caller's.
        if (permissionView == null) {
            permissionView = PermissionView(context?.applicationContext, 0)
        }
        permissionView?.show()

        // A null delayDismiss counts as true. Each call replaces any dismiss already queued, so the
        // delay restarts from this show.
        if (delayDismiss != false) {
            BaseApp.getHandler()?.removeCallbacks(dismissPermissionViewRunnable)
            BaseApp.postDelayed(dismissPermissionViewRunnable, permissionDelayMillis)
        }
    }

    @SuppressLint("CheckResult")
    fun showPermissionViewDelayed(context: Context, delayTime: Long) {
        val app = context.applicationContext
        // The Runnable is built once and captures the context of the first call; later calls only
        // cancel and re-post it, so the newest delay wins.
        if (showPermissionViewRunnable == null) {
            showPermissionViewRunnable = Runnable {
                showPermissionView(app)
            }
        }
        BaseApp.getHandler()?.removeCallbacks(showPermissionViewRunnable)
        BaseApp.postDelayed(showPermissionViewRunnable, delayTime)
    }

    fun dismissPermissionViewDelayed(context: Context?) {
        // The dismissal is posted to run on the handler's next turn, passing guideFloat false so
        // the guide float and permissionViewBase go too; any pending delayed show is cancelled at
        // once.
        BaseApp.post(Runnable {
            dismissPermissionView(context, false)
        })
        if (showPermissionViewRunnable != null) {
            BaseApp.getHandler()?.removeCallbacks(showPermissionViewRunnable)
        }
    }

    /**
     * Runs two seconds after showPermissionView. Click point 0 marks this prompt for the guide
     * float, where the back pop uses 1 and the auto-start prompt 2. closeWindow leaves the field
     * set, so hasPermissionView stays true until dismissPermissionView runs.
     */
    private val dismissPermissionViewRunnable = Runnable {
        if (isSpecialDevice()) {
            showGuideFloat(BaseApp.getInstance().application, 0)
        }
        val permissionView1 = permissionView
        permissionView1?.closeWindow()
    }

    fun dismissPermissionView(context: Context?, guideFloat: Boolean) {
        // Cancelling the pending timeout first stops it from firing on a view that is already
        // gone.
        BaseApp.getHandler().removeCallbacks(dismissPermissionViewRunnable)
        permissionView?.dismiss()
        permissionView = null

        // With guideFloat true the guide float and the base view are kept, for a caller that wants
        // the guide to stay on screen.
        if (!guideFloat) {
            dismissGuideFloat(context)
            permissionViewBase?.dismiss()
            permissionViewBase = null
        }
    }

    fun hasPermissionView(): Boolean {
        return permissionView != null
    }

    // 注意Context.getApplicationContext() 和 Application 的区别
    fun showPermissionViewBackPop(context: Context?) {
        // The timeout is only posted when a new view is created, so one prompt never has two
        // timeouts queued.
        if (permissionViewBackPop != null) {
            return
        }

        permissionViewBackPop = PermissionViewBackPop(context?.applicationContext, 0)
        permissionViewBackPop?.show()

        BaseApp.postDelayed(dismissBackPopRunnable, popDelayMillis)
    }

    fun showPermissionViewBackPopDelayed(context: Context?, delayTime: Long) {
        val context1 = context?.applicationContext
        if (showPermissionViewBackPopRunnable == null) {
            showPermissionViewBackPopRunnable = Runnable {
                showPermissionViewBackPop(context1)
            }
        }
        BaseApp.getHandler()?.removeCallbacks(showPermissionViewBackPopRunnable)
        BaseApp.postDelayed(showPermissionViewBackPopRunnable, delayTime)
    }

    fun dismissPermissionViewBackPopDelayed(context: Context?) {
        // Unlike dismissPermissionViewDelayed, this dismisses at once rather than posting, then
        // cancels any pending delayed show.
        dismissPermissionViewBackPop(context, false)
        BaseApp.getHandler()?.removeCallbacks(showPermissionViewBackPopRunnable)
    }

    private val dismissBackPopRunnable = Runnable {
        if (isSpecialDevice()) {
            showGuideFloat(BaseApp.getInstance().application, 1)
        }
        // As with the permission view, closeWindow leaves the field set until
        // dismissPermissionViewBackPop clears it.
        val permissionViewBackPop1 = permissionViewBackPop
        permissionViewBackPop1?.closeWindow()
    }

    fun dismissPermissionViewBackPop(context: Context?, guideFloat: Boolean) {
        BaseApp.getHandler().removeCallbacks(dismissBackPopRunnable)
        permissionViewBackPop?.dismiss()
        permissionViewBackPop = null

        if (!guideFloat) {
            dismissGuideFloat(context)
            permissionViewBase?.dismiss()
            permissionViewBase = null
        }
    }

    fun hasPermissionViewBackPop(): Boolean {
        return permissionViewBackPop != null
    }

    fun showUserReport() {
        val application = BaseApp.getInstance().application
        // Any existing report view is dismissed before a new one replaces it on the application
        // context.
        dismissUserReport()
        userReportView = UserReportView(application)
        userReportView?.show()
    }

    fun dismissUserReport() {
        userReportView?.dismiss()
    }

    private val dismissOtherAutoStartRunnable = Runnable {
        if (isSpecialDevice()) {
            showGuideFloat(BaseApp.getInstance().application, 2)
        }
        // fromRunnable is true here, so the guide float opened just above is not dismissed again
        // straight away.
        dismissOtherAutoStartPermissionView(BaseApp.getInstance().application, true)
    }

    fun showOtherAutoStartPermission(context: Context?) {
        if (otherAutoStartPermissionView != null) {
            return
        }

        otherAutoStartPermissionView = OtherAutoStartPermissionView(context)
        otherAutoStartPermissionView?.show()
        // Posted only when a new view is created; a second show while one is up returns early
        // above.
        BaseApp.postDelayed(dismissOtherAutoStartRunnable, popDelayMillis)
    }

    fun dismissOtherAutoStartPermission(context: Context?) {
        dismissOtherAutoStartPermissionView(context, false)
    }

    fun dismissOtherAutoStartPermissionView(context: Context?, fromRunnable: Boolean) {
        BaseApp.getHandler().removeCallbacks(dismissOtherAutoStartRunnable)
        otherAutoStartPermissionView?.dismiss()
        otherAutoStartPermissionView = null

        // A dismissal from outside the timeout also removes the guide float, since its prompt is
        // gone.
        if (!fromRunnable) {
            dismissGuideFloat(context)
        }
    }

    fun hasOtherAutoStartPermission(): Boolean {
        return otherAutoStartPermissionView != null
    }

    fun showGuideFloat(context: Context?, clickPoint: Int) {
        // Only the first request shows a guide; later requests, including other prompts' timeouts,
        // are ignored until dismissGuideFloat clears the field.
        if (guideFloatView != null) {
            return
        }
        guideFloatView = GuideFloatView(context, clickPoint)
        guideFloatView?.show()
    }

    fun dismissGuideFloat(context: Context?) {
        guideFloatView?.dismiss()
        guideFloatView = null
    }

    fun showHomeWidgetAccelerate(context: Context?) {
        // Logging before and after the guard shows in the log whether a call returned early
        // because a widget was already showing.
        LogUtil.log(AccelerateProvider.tag, "showHomeWidgetAccelerate")
        if (homeWidgetAccelerate != null) {
            return
        }
        LogUtil.log(AccelerateProvider.tag, "showHomeWidgetAccelerate1")
        homeWidgetAccelerate = HomeWidgetAccelerate(context)
        homeWidgetAccelerate?.show()
    }

    fun dismissHomeWidgetAccelerate(context: Context?) {
        homeWidgetAccelerate?.dismiss()
        homeWidgetAccelerate = null
    }

    fun showHomeWidgetTrashClean(context: Context?) {
        // Same single-instance rule as the accelerate widget; dismissHomeWidgetTrashClean clears
        // the field so the next call recreates it.
        if (homeWidgetTrashClean != null) {
            return
        }

        homeWidgetTrashClean = HomeWidgetTrashClean(context)
        homeWidgetTrashClean?.show()
    }

    fun dismissHomeWidgetTrashClean(context: Context?) {
        homeWidgetTrashClean?.dismiss()
        homeWidgetTrashClean = null
    }
}
