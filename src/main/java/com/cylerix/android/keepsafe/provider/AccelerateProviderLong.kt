/*
 * Drives a wider widget that shows memory use as a coloured progress bar with used and free text.
 * A shared Timer sends message 291 every 5 s, and the handler redraws from live memory figures
 * unless an animation is running. A tap on refresh or clean starts an animation: an 8 ms timer
 * sends 801, and each tick moves step down to 0 and then back up to the target. At the end the
 * state is cleared and the widget is redrawn live. isAnim and refreshTimer are companion-level and
 * shared; step, increasing, targetProgress, animTimer and handler belong to each receiver
 * instance.
 */
package com.cylerix.android.keepsafe.provider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import com.android.skyunion.statistics.Crashlytics
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.util.CleanUnitUtil
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.refreshVipStatus
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.common.UserModel
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class AccelerateProviderLong : AppWidgetProvider() {
    /**
     * Cached by onUpdate. updateWidget looks these up again when they are null, because a
     * broadcast can reach an instance where onUpdate never ran.
     */
    private var appWidgetManager: AppWidgetManager? = null
    private var context: Context? = null

    companion object {
        /**
         * Shared by all instances. It is true only while an animation runs; it blocks a second
         * animation from starting and stops the periodic 291 redraws.
         */
        val isAnim: AtomicBoolean = AtomicBoolean(false)
        private var refreshTimer: Timer? = null
    }

    /**
     * The percentage drawn on the current animation frame.
     */
    private var step = 0
    /**
     * Stays false while step counts down to 0, then turns true for the climb back to
     * targetProgress.
     */
    private var increasing = false
    private var animTimer: Timer? = Timer()
    /**
     * -1 means no animation target. Both startAnimation and the refresh branch of onReceive
     * require it before starting.
     */
    private var targetProgress = -1

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object. Timer
     * threads only send messages, so every widget update runs on that looper thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (291 == msg.what) {
                if (!isAnim.get()) {
                    updateWidget(-1)
                }
            } else if (801 == msg.what) {
                // Example with a target of 40: 40 ticks down to 0, one tick to flip increasing, 40
                // ticks up, and one tick to finish. That is 82 ticks, about 656 ms at 8 ms each.
                if (isAnim.get() && -1 != targetProgress) {
                    if (increasing) {
                        if (step < targetProgress) {
                            step++
                            updateWidget(step)
                        } else {
                            // isAnim and targetProgress must be cleared before updateWidget(-1),
                            // or its guard would return at once and skip the live redraw.
                            isAnim.set(false)
                            targetProgress = -1
                            animTimer?.cancel()
                            animTimer?.purge()
                            // A cancelled java.util.Timer refuses new tasks, so it is dropped here
                            // and startAnimation builds a new one.
                            animTimer = null
                            updateWidget(-1)
                        }
                    } else {
                        if (step > 0) {
                            step--
                            updateWidget(step)
                        } else {
                            increasing = true
                        }
                    }
                }
            }

            super.handleMessage(msg)
        }
    }


    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        this.appWidgetManager = appWidgetManager
        this.context = context
        // The timer's first run is immediate, so the widget is drawn right away even though this
        // method builds no views itself.
        startRefreshTimer()
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        LogUtil.log("AccelerateProviderLong", "onUpdate调用")
    }

    /**
     * Runs immediately and then every 5000 ms. The timer is shared by all instances, so only the
     * first call starts it.
     */
    private fun startRefreshTimer() {
        if (null != refreshTimer) return
        refreshTimer = Timer()
        refreshTimer?.schedule(object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(291)
            }
        }, 0, 5000)

    }

    override fun onDisabled(context: Context?) {
        // onDisabled runs when the last instance of this widget is removed. Nulling the timer lets
        // a later onUpdate start a fresh one.
        refreshTimer?.cancel()
        refreshTimer = null
        super.onDisabled(context)
    }

    private fun updateWidget(progress: Int) {
        var progressInt = progress
        // During an animation, live redraws (progress -1) are skipped so they cannot overwrite the
        // animated frame. Explicit frame values still pass.
        if (isAnim.get() && -1 != targetProgress && -1 == progressInt) {
            return
        }
        if (context == null) {
            context = BaseApp.getInstance().context
        }
        val widgetsRe =
            RemoteViews(context?.packageName, R.layout.provider_accelerate_long)
        val intent = Intent("android.appwidget.action.CLICK_REFRESH")
        // Both PendingIntents use request code 0, but their actions differ, so the system keeps
        // them as separate intents.
        val refreshPendingIntent = PendingIntent.getBroadcast(
            context,
            0, intent.
                setComponent(
                    ComponentName(
                        context!!,
                        AccelerateProviderLong::class.java
                    )
                ), PendingIntent.FLAG_UPDATE_CURRENT
        )
        val intentClean = Intent("android.appwidget.action.CLICK_BUTTON")
        val cleanPendingIntent = PendingIntent.getBroadcast(
            context,
            0, intentClean.
                setComponent(
                    ComponentName(
                        context!!,
                        AccelerateProviderLong::class.java
                    )
                ), PendingIntent.FLAG_UPDATE_CURRENT
        )
        widgetsRe.setOnClickPendingIntent(
            com.cylerix.android.keepsafe.R.id.iv_arrow,
            RemoteViewManager.createMainPendingIntent(2)
        )
        widgetsRe.setOnClickPendingIntent(com.cylerix.android.keepsafe.R.id.iv_refresh, refreshPendingIntent)
        widgetsRe.setOnClickPendingIntent(com.cylerix.android.keepsafe.R.id.iv_clean, cleanPendingIntent)
        // 更新
        val totalSize = DeviceUtils.getTotalMemory()
        val usedSize = CleanUnitUtil.getUsedMemoryText(context)
        val worksSize = DeviceUtils.getAvailableMemory(context)
        //已用存储百分比
        if (-1 == progressInt) {
            // Used share of total memory, multiplied before dividing. Example: total 8000 and
            // available 2000 give 6000*100/8000 = 75.
            progressInt = ((totalSize - worksSize) * 100 / totalSize).toInt()
        }
        // Bands: under 75 uses progress_bar, 75 to 89 uses progress_bar1, and 90 or more uses
        // progress_bar2. Only the band's bar is visible and receives the value; a value of 75
        // shows progress_bar1.
        if (progressInt < 75) {
            widgetsRe.setProgressBar(com.cylerix.android.keepsafe.R.id.progress_bar, 100, progressInt, false)
            widgetsRe.setViewVisibility(com.cylerix.android.keepsafe.R.id.progress_bar, View.VISIBLE)
            widgetsRe.setViewVisibility(com.cylerix.android.keepsafe.R.id.progress_bar1, View.GONE)
            widgetsRe.setViewVisibility(com.cylerix.android.keepsafe.R.id.progress_bar2, View.GONE)
        } else if (75 <= progressInt && 89 >= progressInt) {
            widgetsRe.setProgressBar(com.cylerix.android.keepsafe.R.id.progress_bar1, 100, progressInt, false)
            widgetsRe.setViewVisibility(com.cylerix.android.keepsafe.R.id.progress_bar, View.GONE)
            widgetsRe.setViewVisibility(com.cylerix.android.keepsafe.R.id.progress_bar1, View.VISIBLE)
            widgetsRe.setViewVisibility(com.cylerix.android.keepsafe.R.id.progress_bar2, View.GONE)
        } else {
            widgetsRe.setProgressBar(com.cylerix.android.keepsafe.R.id.progress_bar2, 100, progressInt, false)
            widgetsRe.setViewVisibility(com.cylerix.android.keepsafe.R.id.progress_bar, View.GONE)
            widgetsRe.setViewVisibility(com.cylerix.android.keepsafe.R.id.progress_bar1, View.GONE)
            widgetsRe.setViewVisibility(com.cylerix.android.keepsafe.R.id.progress_bar2, View.VISIBLE)
        }
        // The text always shows live memory figures, even while the bar is showing an animated
        // value.
        widgetsRe.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_left,
            context?.getString(com.android.skyunion.bonus.R.string.Desktop_UsedStorage, usedSize)
        )
        widgetsRe.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_right,
            context?.getString(com.android.skyunion.bonus.R.string.Desktop_RestStorage, CleanUnitUtil.formatSize(worksSize))
        )
        val thisWidget = ComponentName(context!!, AccelerateProviderLong::class.java)
        if (appWidgetManager == null) {
            appWidgetManager = AppWidgetManager.getInstance(context)
        }
        Crashlytics.log(6, "NotificationCrash", "AccelerateProviderLong")
        // Pushes to every id of this provider, so all placed instances show the same frame.
        appWidgetManager?.updateAppWidget(appWidgetManager?.getAppWidgetIds(thisWidget), widgetsRe);
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        LogUtil.log("AccelerateProviderLong", "onReceive调用,action为" + intent?.action)
        when (intent?.action) {
            "android.appwidget.action.APPWIDGET_REFRESH" -> {
                updateWidget(-1)
            }
            "android.appwidget.action.CLICK_REFRESH" -> {
                if (!isAnim.get() && -1 == targetProgress) {
                    checkUser()
                    L.log("AccelerateProviderLongonReceive-CLICK_REFRESH")
                    UpEventUtil.reportEventWithContext("4*1_SpeedUp_Click", context)
                    // -1 tells startAnimation to work out the target from current memory itself.
                    startAnimation(context, -1)
                }
            }
            "android.appwidget.action.CLICK_BUTTON" -> {
                L.log("AccelerateProviderLongonReceive-CLICK_BUTTON")
                checkUser()
                UpEventUtil.reportEventWithContext("4*1_SpeedUp_Click", context)
                if (context != null) {
                    refreshVipStatus()
                }
                val totalSize = DeviceUtils.getTotalMemory()
                val worksSize = DeviceUtils.getAvailableMemory(context)
                val percent = ((totalSize - worksSize) * 100 / totalSize).toInt()
                // This roughly matches the animation's length, 8 ms per step down and back up,
                // plus 100 ms. So the toast follows the animation: at 60 percent it comes at 1060
                // ms, and the 122 ticks take about 976 ms.
                val time = percent * 8 * 2 + 100L
                startAnimation(context, percent)
                handler.postDelayed(Runnable {
                    ToastUtils.showToast(com.android.skyunion.bonus.R.string.Desktop_Content1)
                }, time)
            }
        }

        // Kept apart from the first when, so the enabled event is checked on its own whatever the
        // first block did.
        when (intent?.action) {
            AppWidgetManager.ACTION_APPWIDGET_ENABLED -> {//安装时
                UpEventUtil.reportEventWithContext("4*1_SpeedUp_Show", context)
            }
        }
    }

    private fun startAnimation(receiverContext: Context?, progress: Int) {
        if (!isAnim.get() && -1 == targetProgress) {
            L.log("AccelerateProviderLongsetTimerTask")
            if (context == null) {
                context = receiverContext
            }
            if (context == null) {
                context = BaseApp.getInstance().context
            }
            // The plain checks above are only a quick exit. compareAndSet makes sure exactly one
            // caller claims the animation, even if callers race.
            if (isAnim.compareAndSet(false, true)) {
                targetProgress = if (-1 == progress) {
                    val totalSize = DeviceUtils.getTotalMemory()
                    val worksSize = DeviceUtils.getAvailableMemory(context)
                    ((totalSize - worksSize) * 100 / totalSize).toInt()
                } else {
                    progress
                }
                L.log("AccelerateProviderLongsetTimerTask,progress:$progress")
                // The bar starts at the target and drops to 0 before climbing back, so each run
                // shows a full sweep.
                step = targetProgress
                L.log("AccelerateProviderLongmIsAnim.add:" + System.identityHashCode(isAnim))
                increasing = false
                if (null == animTimer) {
                    animTimer = Timer()
                }
                // The first tick fires at once, then every 8 ms until the handler cancels the
                // timer.
                animTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        handler.sendEmptyMessage(801)
                    }
                }, 0, 8)
            }
        }
    }

    fun checkUser() {
        val user = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
        if ((user != null &&
                    !TextUtils.isEmpty(user.user_id))
        ) {
        }
    }

}
