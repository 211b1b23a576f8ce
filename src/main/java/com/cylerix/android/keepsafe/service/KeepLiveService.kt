/*
 * Runs as a long-lived foreground service that hosts the app's background chores. These are
 * broadcast receivers for Wi-Fi, alarm actions, battery, screen and notification actions, plus
 * RxBus subscriptions, AlarmManager schedules and a floating ball shown over the home screen.
 * onCreate sets these up in a fixed order (foreground notification, receivers, bus subscriptions,
 * alarms, float ball), and onDestroy unregisters the receivers and disposes the subscriptions and
 * the polling timer. Alarms fire implicit broadcasts whose actions AlarmReceiver listens for, and
 * RxBus commands either cancel and reschedule those alarms or update the battery values kept in
 * the companion object. Float ball visibility follows a 1.5-second poll of the top app, with UI
 * work posted to BaseApp's handler and guarded by show and hide flags.
 */
package com.cylerix.android.keepsafe.service

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import com.android.skyunion.component.ComponentFactory
import com.android.skyunion.statistics.Crashlytics
import com.cylerix.android.keepsafe.command.BatteryCommand
import com.cylerix.android.keepsafe.command.ChargeCommand
import com.cylerix.android.keepsafe.command.ExitCommand
import com.cylerix.android.keepsafe.command.InitFloatBallCommand
import com.cylerix.android.keepsafe.constants.TestConstants
import com.cylerix.android.keepsafe.data.AutoJunkFileCommand
import com.cylerix.android.keepsafe.data.AutoSafeCommand
import com.cylerix.android.keepsafe.lock.service.LockService
import com.cylerix.android.keepsafe.provider.SDCardListener
import com.cylerix.android.keepsafe.receiver.BatteryReceiver
import com.cylerix.android.keepsafe.receiver.ScreenOnReceiver
import com.cylerix.android.keepsafe.receiver.WifiBroadcastReceiver
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.DateUtil
import com.cylerix.android.keepsafe.util.LocalManageUtil
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.getBatteryUseAlarmRule1
import com.cylerix.android.keepsafe.util.getHomePackages
import com.cylerix.android.keepsafe.util.getTopAppPackage
import com.cylerix.android.keepsafe.util.isOtherPackage
import com.cylerix.android.keepsafe.widget.ChargeView
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.service.AbsWorkService
import com.skyunion.android.base.service.WatchDogService
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.TimeUtil
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * 保活Service
 * */

class KeepLiveService : AbsWorkService() {

    /**
     * Battery state is shared through static members. Only updateBatteryState writes it, when a
     * BatteryCommand arrives, and other classes read it through the two getters.
     */
    companion object {
        /**
         * 是否充满电了
         */
        private var fullyCharged: Boolean? = null
        /**
         * 电池剩余电量
         */
        private var batteryPercent = -1

        /**
         * Returns null until the first BatteryCommand has been handled. After that it is true only
         * when the last command reported charging at 100 percent.
         */
        fun getCompanionFullyCharged(): Boolean? {
            return fullyCharged
        }

        /**
         * Returns -1 until the first BatteryCommand has been handled, and the last reported
         * percent after that.
         */
        fun getCompanionBatteryPercent(): Int {
            return batteryPercent
        }
    }

    /**
     * isStartFloatBall marks that the polling timer is live. isShowFloatBall and isHideFloatBall
     * record the last transition applied to the ball, so a poll only acts when the state actually
     * changes.
     */
    private var isStartFloatBall = false
    private var isShowFloatBall = false
    private var isHideFloatBall = false
    /**
     * Package names treated as the home screen, filled lazily by refreshForegroundApps.
     */
    private var foregroundApps: MutableList<String> = ArrayList()
    private var floatBallTimer: Disposable? = null
    private var alarmReceiver: AlarmReceiver? = null
    private var wifiReceiver: WifiBroadcastReceiver? = null
    private var screenOnReceiver: ScreenOnReceiver? = null
    private var sdCardListener: SDCardListener? = null
    private var notificationActionReceiver: RemoteViewManager.OnNotificationActionReceiver? = null
    /**
     * Collects every subscription made in registerRxBus so that onDestroy can drop them all with
     * one dispose call.
     */
    private val rxDisposables = CompositeDisposable()

    /**
     * Delegates to shouldRestart, which returns false in every case.
     */
    override fun shouldStopService(intent: Intent?, flags: Int, startId: Int): Boolean? {
        return shouldRestart(intent, flags, startId)
    }

    /**
     * Delegates to isRestartEnabled, which returns true in every case.
     */
    override fun isWorkRunning(intent: Intent?, flags: Int, startId: Int): Boolean? {
        return isRestartEnabled(intent, flags, startId)
    }

    /**
     * Wraps the base context through LocalManageUtil before it is attached, so every resource this
     * service resolves comes from the wrapped context.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocalManageUtil.wrapContext(base))
    }

    /**
     * Created together with the service and registered in registerBatteryReceiver. Because it is a
     * non-null val, onDestroy unregisters it without a null check.
     */
    private val batteryReceiver = BatteryReceiver()

    override fun onCreate() {
        // The foreground notification and the WatchDogService enabling run before super.onCreate
        // and before any receiver is registered.
        startForegroundCompat()
        super.onCreate()
        Crashlytics.log(Log.ERROR, "SafeApplication", "KeepLiveService onCreate")
        L.debug("SafeApplication >>  : KeepLiveService onCreate")
        LogUtil.log("AlarmService", "KeepLiveService,onCreate调用")
        // Receivers are registered before scheduleAlarms runs. scheduleAlarms sends immediate
        // broadcasts, and AlarmReceiver must already be registered to receive them.
        registerReceivers()
        registerRxBus()
        scheduleAlarms()
        startFloatBall()

        // On O and later, except O_MR1 where it only logs, the service starts itself again through
        // startForegroundService. That start is delivered to onStartCommand, which calls
        // startForegroundCompat once more.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                Crashlytics.log(Log.ERROR, "SafeApplication", "KeepLiveService onCreate Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1")
            } else {
                Crashlytics.log(Log.ERROR, "SafeApplication", "KeepLiveService onCreate startForegroundService")
                startForegroundService(
                    Intent(
                        applicationContext,
                        KeepLiveService::class.java
                    )
                )
            }
        }
        // Checked once per creation; if the collector is not found running in this process, its
        // component is toggled.
        ensureCollectorRunning()

        LockService.getInstance(applicationContext).init()
    }

    /**
     * Forwards configuration changes to the LockService singleton after the base class has handled
     * them.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LockService.getInstance(applicationContext)
            .onConfigurationChanged(newConfig)
    }

    /**
     * Schedules the alarm only while the power_error preference is true, which is its default. The
     * delay is the rule's min value in minutes: for min = 30 the alarm is set 30 * 60 * 1000 =
     * 1,800,000 ms from now.
     */
    private fun schedulePowerErrorAlarm() {
        if (SPHelper.getInstance().getBoolean("power_error", true)) {
            val pui = getBatteryUseAlarmRule1()
            val time = pui.min * 60 * 1000
            setAlarm(System.currentTimeMillis() + time, "power_error")
        }
    }

    /** Android O上实现前台服务的代码放到startForegroundNotification里 */
    override fun startForegroundCompat() {
        // Posts the status notification and, on O and later, makes the service foreground. It then
        // enables the WatchDogService component without killing the app, and it does this on every
        // onCreate and every onStartCommand.
        startForegroundNotification()
        val receiver = ComponentName(
            packageName,
            WatchDogService::class.java.name
        )
        //设置三方守护进程是否启动
        packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Loads the home packages only while the list is empty. An empty result is retried on the next
     * call, and a non-empty one is kept for the life of the service.
     */
    private fun refreshForegroundApps() {
        if (foregroundApps.isEmpty()) {
            foregroundApps = getHomePackages(this).toMutableList()
        }
    }

    private fun registerReceivers() {
        registerWifiReceiver()
        registerAlarmReceiver()
        registerBatteryReceiver()
        registerScreenOnReceiver()
        registerNotificationReceiver()
    }

    /** 注册通知栏删除广播 */
    private fun registerNotificationReceiver() {
        // Listens for the two deletion actions exposed by OnNotificationActionReceiver. The
        // receiver is kept in a field so onDestroy can unregister it.
        notificationActionReceiver =
            RemoteViewManager.OnNotificationActionReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(RemoteViewManager.OnNotificationActionReceiver.getNotiDeleteAction())
        intentFilter.addAction(RemoteViewManager.OnNotificationActionReceiver.getOnlyNotiDeleteAction())
        registerReceiver(notificationActionReceiver, intentFilter)
    }

    private fun registerScreenOnReceiver() {
        screenOnReceiver = ScreenOnReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenOnReceiver, intentFilter)
    }

    private fun registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state to the receiver right away. After that the battery provider from
        // ComponentFactory is initialised with this service.
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(batteryReceiver, intentFilter)
        val componentFactory = ComponentFactory.getInstance()
        componentFactory.getBatteryProvider().initBattery(this)
    }


    /**
     * A null command is ignored. fullyCharged is true only when charging at exactly 100: charging
     * at 100 gives true, charging at 99 gives false, and not charging at 100 gives false.
     */
    private fun updateBatteryState(command: BatteryCommand?) {
        command?.run {
            batteryPercent = percent
            fullyCharged = if (isCharging) (batteryPercent == 100) else false
        }
    }

    private fun registerRxBus() {
        // On each AutoJunkFileCommand the pending auto_junk_file alarm is cancelled first and
        // rescheduled only when enabled. Toggling therefore never leaves two alarms, and disabling
        // leaves none. An error is logged and ends this subscription.
        rxDisposables.add(RxBus.getInstance().toObservable(AutoJunkFileCommand::class.java)
            .subscribe(Consumer<AutoJunkFileCommand> { o ->
                o?.run {
                    L.debug("TrashUtil-AutoJunkFileCommand" + isEnabled())
                    cancelAlarm("auto_junk_file")
                    if (isEnabled())
                        scheduleAutoJunkAlarm()
                }
            }, Consumer<Throwable> { throwable ->
                L.debug("AutoJunkFileCommand error:" + throwable.message)
            }))

        // Applies the same cancel-then-reschedule rule to the auto_safe alarm.
        rxDisposables.add(RxBus.getInstance().toObservable(AutoSafeCommand::class.java)
            .subscribe(Consumer<AutoSafeCommand> {
                it?.run {
                    cancelAlarm("auto_safe")
                    if (it.isEnabled())
                        scheduleAutoSafeAlarm()
                }
            }, Consumer<Throwable> { throwable ->
                L.debug("AutoSafeCommand error:" + throwable.message)
            }))

        // Subscribed on the IO scheduler. The handler writes the companion's battery fields, which
        // other classes read through the getters.
        rxDisposables.add(RxBus.getInstance().toObservable(BatteryCommand::class.java)
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<BatteryCommand> {
                updateBatteryState(it)
            }, Consumer<Throwable> { }))

        // Re-runs startFloatBall so that changed float ball preferences take effect without
        // restarting the service.
        rxDisposables.add(RxBus.getInstance().toObservable(InitFloatBallCommand::class.java)
            .subscribe(Consumer<InitFloatBallCommand> {
                startFloatBall()
            }, Consumer<Throwable> { }))

        // Restarts LockService's work thread whenever an ExitCommand is posted.
        rxDisposables.add(RxBus.getInstance().toObservable(ExitCommand::class.java)
            .subscribe(Consumer<ExitCommand> {
                LockService.getInstance(applicationContext).startWorkThread()
            }, Consumer<Throwable> { }))

        // A local flag captured by the ChargeCommand handler. It keeps its value across events for
        // as long as the subscription lives.
        var firstCharge = true
        rxDisposables.add(RxBus.getInstance().toObservable(ChargeCommand::class.java)
            .subscribe(Consumer<ChargeCommand> {
                // 充电
                if (it.charging) {
                    // ChargeView shows at most once per calendar day. The stored date must differ
                    // from today's, and more than six hours must have passed since the stored
                    // install time. A missing install time defaults to 0, so then only the date
                    // check matters. The date is saved before showing, so later charge events on
                    // the same day skip the view.
                    val lastTime =
                        SPHelper.getInstance().getString("last_charge_show_time", "")
                    val firstInstallTime = SPHelper.getInstance()
                        .getLong("first_install_time_key", 0L)
                    if (lastTime != TimeUtil.getTodayDate()
                        && System.currentTimeMillis() - firstInstallTime > TimeUnit.HOURS.toMillis(6)
                    ) {
                        SPHelper.getInstance()
                            .putString("last_charge_show_time", TimeUtil.getTodayDate())
                        ChargeView(applicationContext).show()
                        // The event is reported on the first show after the subscription starts,
                        // or after the most recent discharge event.
                        if (firstCharge) {
                            firstCharge = false
                            UpEventUtil.reportEvent("Battery_Notification_charging_Show")
                        }
                    }
                } else {
                    // 放电
                    firstCharge = true
                    // A discharge event re-arms firstCharge and cancels the pending notification
                    // through RemoteViewManager.
                    RemoteViewManager.cancelPendingNotification()
                }
            }, Consumer<Throwable> { throwable ->
                L.debug("battery error : $throwable")
            }))
    }

    /**
     * Three preferences decide the mode. If init_float_ball is false (its default) or
     * open_float_ball_switch is false, the ball is hidden and the timer stopped. If
     * open_float_ball_only_desk is true (its default), the polling timer decides visibility.
     * Otherwise the timer is stopped and the ball is shown once after 1000 ms, reusing an existing
     * view when there is one.
     */
    private fun startFloatBall() {
        refreshForegroundApps()
        if (!SPHelper.getInstance()
                .getBoolean("init_float_ball", false)
            || !SPHelper.getInstance()
                .getBoolean("open_float_ball_switch", true)
        ) {
            FloatWindow.hideFloatingBall(this)
            stopFloatBallThread()
        } else {
            if (SPHelper.getInstance()
                    .getBoolean("open_float_ball_only_desk", true)
            ) {
                startFloatBallThread()
            } else {
                stopFloatBallThread()
                BaseApp.postDelayed(Runnable {
                    val floatView = FloatWindow.getFloatingBallView()
                    if (floatView != null) {
                        FloatWindow.startFloatingBall()
                    } else {
                        FloatWindow.showFloatingBall(this@KeepLiveService)
                    }
                    // Records the ball as shown, so a later polling timer will not show it again
                    // until a hide has happened.
                    isShowFloatBall = true
                    isHideFloatBall = false
                }, 1000)
            }
        }
    }

    /**
     * Registers twelve actions. Every action this class passes to setAlarm or sendBroadcast is
     * among them, so alarm and startup broadcasts reach AlarmReceiver.
     */
    private fun registerAlarmReceiver() {
        alarmReceiver = AlarmReceiver()
        val intentFilter4Alarm = IntentFilter()
        intentFilter4Alarm.addAction("ram_rom")
        intentFilter4Alarm.addAction("rom_one_day_repeat")
        intentFilter4Alarm.addAction("heartbeat")
        intentFilter4Alarm.addAction("update")
        intentFilter4Alarm.addAction("config")
        intentFilter4Alarm.addAction("auto_junk_file")
        intentFilter4Alarm.addAction("auto_safe")
        intentFilter4Alarm.addAction("auto_check")
        intentFilter4Alarm.addAction("wifi_safe_notification_update")
        intentFilter4Alarm.addAction("power_error")
        intentFilter4Alarm.addAction("user_report")
        intentFilter4Alarm.addAction("ram_rom_cancel")
        registerReceiver(alarmReceiver, intentFilter4Alarm)
    }

    private fun registerWifiReceiver() {
        // Covers Wi-Fi on/off state, scan result availability and network connection changes.
        wifiReceiver = WifiBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        registerReceiver(wifiReceiver, intentFilter)
    }

    /**
     * Uses notification id 100. Below O, or when showStatusNotification returns null, nothing
     * becomes foreground here. Exceptions are printed and swallowed so that onCreate and
     * onStartCommand continue.
     */
    private fun startForegroundNotification() {
        try {
            val notification: Notification? =
                RemoteViewManager.showStatusNotification()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification != null) {
                startForeground(
                    100,
                    notification
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.log("AlarmService", "KeepLiveService,onStartCommand调用")
        Crashlytics.log(Log.ERROR, "SafeApplication", "KeepLiveService onStartCommand")
        startForegroundCompat()
        // The badge count is only read and logged, and defaults to 0 when the extra is missing.
        if (intent != null && "intent_param_action_setbadge" == intent.action) {
            val tempCount = intent.getIntExtra("intent_param_command_badge_count", 0)
            LogUtil.log("AlarmService", "onStartCommand,count为:$tempCount")
        }
        // Every start command restarts LockService's work thread before the base class handles the
        // intent.
        LockService.getInstance(applicationContext).startWorkThread()
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Passes the kill notification on to LockService.
     */
    override fun onServiceKilled(intent: Intent?) {
        LockService.getInstance(applicationContext).onServiceKilled()
    }

    private fun startFloatBallThread() {
        // A timer that is already running is not started again; stopFloatBallThread clears the
        // flag.
        if (isStartFloatBall) return
        isStartFloatBall = true
        // Observable.interval without an explicit scheduler ticks on RxJava's computation
        // scheduler, first after 1500 ms and then every 1500 ms. Each tick reads the top package
        // off the main thread and posts any UI change through BaseApp.post.
        floatBallTimer = Observable.interval(1500L, TimeUnit.MILLISECONDS)
            .subscribe(Consumer<Long?> {
                isStartFloatBall = true
                val top = getTopAppPackage(this@KeepLiveService)
                // When the top package is empty, nothing changes on this tick and the ball keeps
                // its current state.
                if (!TextUtils.isEmpty(top)) {
                    val other =
                        isOtherPackage(
                            BaseApp.getInstance()
                                .context, top
                        )
                    // The top app counts as home when isOtherPackage is true and the package is
                    // either in foregroundApps or has "launcher" in its name. For example,
                    // "com.example.launcher" with isOtherPackage true counts as home even if it is
                    // not in the list. The same package with isOtherPackage false goes to the hide
                    // branch.
                    if (other && (foregroundApps.contains(
                                top
                            ) || top.contains("launcher"))
                    ) { // 是桌面
                        L.debug("startFloatBallThread Desk >> $top")
                        BaseApp.post(Runnable {
                            // Shows the ball only when moving from hidden, so repeated home ticks
                            // do nothing until a hide occurs.
                            if (!isShowFloatBall) {
                                L.debug("startFloatBallThread showBall")
                                val floatView = FloatWindow.getFloatingBallView()
                                if (floatView != null) {
                                    FloatWindow.startFloatingBall()
                                } else {
                                    FloatWindow.showFloatingBall(this@KeepLiveService)
                                }
                                isShowFloatBall = true
                                isHideFloatBall = false
                            }
                        })
                    } else { // 不是桌面
                        L.debug("startFloatBallThread OnApp >> $top")
                        BaseApp.post(Runnable {
                            // Hides only on a transition. Both flags flip together, so after any
                            // transition exactly one of them is set.
                            if (!isHideFloatBall) {
                                L.debug("startFloatBallThread hideBall")
                                FloatWindow.stopFloatingBall()
                                isHideFloatBall = true
                                isShowFloatBall = false
                            }
                        })
                    }
                }
            }, Consumer<Throwable> { throwable ->
                L.debug("startFloatBallThread error >>> $throwable")
            })
    }

    /**
     * Disposes the timer if there is one and clears isStartFloatBall so the next
     * startFloatBallThread creates a fresh timer. The show and hide flags are left as they are, so
     * a restarted timer acts only on a change from the last recorded state.
     */
    private fun stopFloatBallThread() {
        if (floatBallTimer != null) {
            floatBallTimer!!.dispose()
        }
        floatBallTimer = null
        isStartFloatBall = false
    }

    /**
     * rom_one_day_repeat is always set for 21:00 daily. auto_junk_file and auto_safe are set for
     * 18:00 only when their preferences are true (default false), and power_error follows the
     * battery rule.
     */
    private fun scheduleAlarms() {
        scheduleRomOneDayAlarm()
        if (SPHelper.getInstance().getBoolean("auto_junk_file", false)) {
            scheduleAutoJunkAlarm()
        }
        if (SPHelper.getInstance().getBoolean("auto_safe", false)) {
            scheduleAutoSafeAlarm()
        }
        schedulePowerErrorAlarm()

        // Also broadcasts five actions at once, so AlarmReceiver handles them at startup without
        // waiting for an alarm. Test mode adds rom_one_day_repeat.
        sendBroadcast(Intent("heartbeat"))
        sendBroadcast(Intent("ram_rom"))
        sendBroadcast(Intent("update"))
        sendBroadcast(Intent("config"))
        sendBroadcast(Intent("user_report"))

        if (TestConstants.isTestMode()) {
            sendBroadcast(Intent("rom_one_day_repeat"))
        }
    }

    private fun scheduleRomOneDayAlarm() {
        scheduleDailyAlarm(21, "rom_one_day_repeat")
    }

    /**
     * 自动清理垃圾
     */
    private fun scheduleAutoJunkAlarm() {
        scheduleDailyAlarm(18, "auto_junk_file")
    }

    /**
     * 自动安全检测
     */
    private fun scheduleAutoSafeAlarm() {
        scheduleDailyAlarm(18, "auto_safe")
    }

    /**
     * With hour 18: at 10:15 the alarm lands today at 18:00:00. At 19:30, or at exactly 18:00, 24
     * hours are added first, so it lands tomorrow at 18:00:00. Only the hour, minute and second
     * are set, so the milliseconds of the current time remain.
     */
    private fun scheduleDailyAlarm(hour: Int, action: String?) {
        // 每天在指定的整点触发一次（当前时间已过设定时间则设在明日，反之今日设置）
        val junkCalendar = Calendar.getInstance()
        junkCalendar.timeInMillis = System.currentTimeMillis()
        if (junkCalendar.get(Calendar.HOUR_OF_DAY) >= hour) {
            junkCalendar.timeInMillis = System.currentTimeMillis() + 1000 * 60 * 60 * 24
        }
        junkCalendar[Calendar.HOUR_OF_DAY] = hour
        junkCalendar[Calendar.MINUTE] = 0
        junkCalendar[Calendar.SECOND] = 0
        setAlarm(junkCalendar.timeInMillis, action)
    }

    /**
     * Builds an implicit broadcast PendingIntent for the action with request code 0 and
     * FLAG_UPDATE_CURRENT. PendingIntents match on action and request code, so each action has a
     * single alarm slot, and setting it again replaces the earlier time.
     */
    private fun setAlarm(timeInMillis: Long, action: String?) {
        val alarmIntent = Intent(action)
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        try {
            val alarm =
                getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Before KitKat set() is exact; from KitKat to L setExact keeps it exact; from M on
            // setExactAndAllowWhileIdle also lets it fire in Doze. On an exception the trace is
            // printed and no alarm is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarm[AlarmManager.RTC_WAKEUP, timeInMillis] = pendingIntent
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent)
            } else {
                alarm.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    timeInMillis,
                    pendingIntent
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds an Intent with the same action and request code. Flags take no part in
     * PendingIntent matching, so this matches what setAlarm created and cancels that alarm.
     */
    private fun cancelAlarm(action: String) {
        val alarmIntent = Intent(action)
        val pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0)
        val manager = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager.cancel(pendingIntent)
    }

    /**
     * Unregisters each receiver, disposes all bus subscriptions and stops the float timer before
     * super.onDestroy. Alarms already handed to AlarmManager are not cancelled here.
     */
    override fun onDestroy() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver)
        }
        unregisterReceiver(batteryReceiver)
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver)
        }
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver)
        }
        if (sdCardListener != null) {
            sdCardListener!!.stopWatching()
        }
        if (notificationActionReceiver != null) {
            unregisterReceiver(notificationActionReceiver)
        }
        rxDisposables.dispose()
        stopFloatBallThread()
        super.onDestroy()
    }

    /**
     * Looks for NotificationMonitorService among the running services. It counts as running only
     * when an entry matches the component and its pid equals this process's pid; an entry in
     * another process, or no entry at all, leads to the toggle. Any exception, including a null
     * ActivityManager, is printed and the method returns without toggling.
     */
    private fun ensureCollectorRunning() {
        try {
            val collectorComponent = ComponentName(this, NotificationMonitorService::class.java)
            L.verbose("ensureCollectorRunning collectorComponent: $collectorComponent")

            val activityManager =
                getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            // Loop through the running services
            val runningServices = activityManager!!.getRunningServices(Integer.MAX_VALUE)
            if (runningServices == null) {
                L.error("ensureCollectorRunning() runningServices is NULL")
                return
            }

            var collectorRunning = false
            for (service in runningServices) {
                if (service.service == collectorComponent) {
                    L.error(
                        "ensureCollectorRunning service - pid: " + service.pid + ", currentPID: " + android.os.Process.myPid() +
                                ", clientPackage: " + service.clientPackage + ", clientCount: " + service.clientCount +
                                ", clientLabel: " + if (
                            service.clientLabel == 0
                        ) "0" else "(" + resources.getString(service.clientLabel) + ")"
                    )

                    if (service.pid == android.os.Process.myPid()) {
                        collectorRunning = true
                    }
                }
            }
            if (collectorRunning) {
                L.info("ensureCollectorRunning: collector is running")
                return
            }

            L.info("ensureCollectorRunning: collector not running, reviving...")
            toggleNotificationListener()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Disables and then re-enables the NotificationMonitorService component. Both changes use
     * DONT_KILL_APP, so the app process stays alive throughout.
     */
    private fun toggleNotificationListener() {
        L.info("toggleNotificationListenerService() called")
        val thisComponent = ComponentName(this, NotificationMonitorService::class.java)
        packageManager.setComponentEnabledSetting(
            thisComponent,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        packageManager.setComponentEnabledSetting(
            thisComponent,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Returns null, so clients cannot bind to this service.
     */
    override fun onBind(intent: Intent?, u: Void?): IBinder? {
        return null
    }

    fun shouldRestart(intent: Intent?, flags: Int, startId: Int): Boolean {
        return false
    }

    fun isRestartEnabled(intent: Intent?, flags: Int, startId: Int): Boolean {
        return true
    }

    /**
     * startWork and stopWork are empty overrides, so the base class's work hooks do nothing here.
     */
    override fun startWork(intent: Intent?, flags: Int, startId: Int) {
    }

    override fun stopWork(intent: Intent?, flags: Int, startId: Int) {
    }
}
