/*
 * Runs the app's repeating background jobs from alarm broadcasts. Each action string routes to one
 * check, and most branches then cancel and re-arm their own alarm so the cycle continues. Alarms
 * are matched only by action string with request code 0, so scheduling and cancelling stay paired
 * per action. The checks use SPHelper preference keys to limit how often they act (per day, per
 * hour or by configured cooldowns). When their conditions hold, they post notifications through
 * RemoteViewManager, show a float window, scan or clean junk files, run a security scan, or fetch
 * config and version data. The context field is set at the start of onReceive, and every helper
 * below relies on it.
 */
package com.cylerix.android.keepsafe.service

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.cylerix.android.keepsafe.constants.TestConstants
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.cylerix.android.keepsafe.data.net.model.VersionModel
import com.cylerix.android.keepsafe.statistics.event.AppAliveEvent
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager
import com.cylerix.android.keepsafe.ui.clean.TrashCleanKeepConfig
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.DateUtil
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.LowPowerUtil
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.SecurityScanUtil
import com.cylerix.android.keepsafe.util.getHomePackages
import com.cylerix.android.keepsafe.util.getTopAppPackage
import com.cylerix.android.keepsafe.util.isOtherPackage
import com.cylerix.android.keepsafe.util.getBatteryUseAlarmRule1
import com.cylerix.android.keepsafe.util.getBatteryUseAlarmRule2
import com.cylerix.android.keepsafe.util.getCpuTempAlarmThreshold
import com.cylerix.android.keepsafe.util.getBatteryLowAlarmThreshold
import com.cylerix.android.keepsafe.util.getMemoryAlarmThreshold
import com.cylerix.android.keepsafe.util.getScreenOnCheckIntervalMs
import com.cylerix.android.keepsafe.util.getToolbarPromptCdMs
import com.cylerix.android.keepsafe.util.isOverStorageThreshold
import com.cylerix.android.keepsafe.util.hasOverlayPermission
import com.cylerix.android.keepsafe.util.refreshVipStatus
import com.cylerix.android.keepsafe.util.refreshAd
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.syvitia.libs.statistics.IGGAgent
import com.skyunion.android.base.common.UserHelper
import com.skyunion.android.base.net.model.ResponseModel
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.ObjectUtils
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil
import com.skyunion.android.base.utils.TimeUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class AlarmReceiver : BroadcastReceiver() {

    /**
     * Assigned on every onReceive before any helper runs; a helper called before that would throw
     * because the property is still uninitialized.
     */
    private lateinit var context: Context
    private val scanThreshold = if (TestConstants.isTestMode()) 50 else 80

    /**
     * Dispatches on the intent action; an action that matches no branch does nothing. In the
     * branches that return early under power saving, the return also skips re-registration, so
     * that alarm is not set again by this receiver.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context throws here, before any branch runs.
        this.context = context!!
        System.out.println("==============" + intent?.action)
        when (intent?.action) {
            "ram_rom_cancel" -> {
                if (LowPowerUtil.isPowerSaveEnabled()) {
                    return
                }

                // 一次性操作直接取消
                cancelAlarm("ram_rom")
            }

            "update" -> {
                // 检查最新版本
                checkUpdate()
                // Cancelling first, then registering, replaces any pending "update" alarm, so only
                // one stays armed; the next check fires one hour later (15 seconds in test mode).
                cancelAlarm("update")
                registerUpdateAlarm()
            }

            "config" -> {
                // 刷新: the server config (read by ConfigUtilKt), then the VIP state and ads
                DataManager.getInstance().getConfig().subscribeOn(Schedulers.io()).subscribe({ m -> if (m.success) SPHelper.getInstance().putObject("config", m.data) }, { e -> L.log("config error: " + e.message) })
                // Runs right after the config request is subscribed; because that request runs on
                // the io scheduler, the refresh does not wait for the new config to be stored.
                refreshVipAndAd()
                cancelAlarm("config")
                registerConfigAlarm()
            }

            "heartbeat" -> {
                LogUtil.log("AlarmService", "HeartbeatService，提交igg后台")
                // 提交IGG后台
                IGGAgent.getInstance().sendEventOrDefer(AppAliveEvent())
                // 注册下一次心跳广播
                cancelAlarm("heartbeat")
                registerHeartbeatAlarm()
            }
            "user_report" -> {
                checkUserReport()
                cancelAlarm("user_report")
                registerUserReportAlarm()
            }
            "ram_rom" -> {
                if (LowPowerUtil.isPowerSaveEnabled()) {
                    return
                }

                // Runs the check only when the last trash clean is older than the configured
                // cooldown; a never-set key reads as 0, so the first run always passes. The alarm
                // is re-armed either way.
                if (System.currentTimeMillis() - SPHelper.getInstance().getLong("last_clean_trash_time", 0L) > getToolbarPromptCdMs()) {
                    LogUtil.log("AlarmService", "RAM_ROM，checkRamAndRom")
                    checkRamAndRom()
                }
                cancelAlarm("ram_rom")
                registerRamRomAlarm()
            }
            "rom_one_day_repeat" -> {
                if (LowPowerUtil.isPowerSaveEnabled()) {
                    return
                }

                // 每日检查垃圾文件
                checkTrashOncePerDay()
                // 注册下一次定时任务
                cancelAlarm("rom_one_day_repeat")
                registerNextDayAlarm()
            }
            "power_error" -> {
                if (LowPowerUtil.isPowerSaveEnabled()) {
                    return
                }

                checkPowerErrorData()
                cancelAlarm("power_error")
                schedulePowerErrorAlarm()
            }
            "wifi_safe_notification_update" -> {
                // Only cancels once a safe Wi-Fi name is stored; this branch never re-registers
                // its own alarm.
                if (!ObjectUtils.isEmpty(SPHelper.getInstance().getString("safe_wifi_name", null))) {
                    RemoteViewManager.setToolbarEnabled()
                    cancelAlarm("wifi_safe_notification_update")
                }
            }

            "auto_safe" -> {
                if (LowPowerUtil.isPowerSaveEnabled()) {
                    return
                }

                //自动安全
                autoSafeScan()
                cancelAlarm("auto_safe")
                registerAutoSafeAlarm()
            }
            "auto_junk_file" -> {
                //每日清理垃圾
                autoCleanJunkFile()
                cancelAlarm("auto_junk_file")
                //注册每日清理闹钟
                registerAutoJunkAlarm()
            }

            "auto_check" -> {
                if (LowPowerUtil.isPowerSaveEnabled()) {
                    return
                }

                // Unlike the other branches, no alarm is re-armed here; autoCheck limits itself
                // with its own stored timestamp.
                autoCheck()
            }
        }
    }

    /**
     * Keeps the two most recent battery readings in a shift register: the current percent goes
     * into power_data_30, and the old power_data_30 moves into power_data_60. Example: readings
     * 80, 75, 70 leave 70 and 75 stored after the third run, and that run compares 80 - 70 = 10
     * against rule 2.
     */
    private fun checkPowerErrorData() {
        if (SPHelper.getInstance().getBoolean("power_error", true)) {
            // A battery percent of -1 means no reading is available; return without touching the
            // stored history.
            if (-1 == KeepLiveService.getCompanionBatteryPercent()) {
                return
            }
            // The local named power60 holds the power_data_30 key, and power120 holds the
            // power_data_60 key.
            val power60 = SPHelper.getInstance().getInt("power_data_30", -1)
            val power120 = SPHelper.getInstance().getInt("power_data_60", -1)
            if (-1 != power120) {
                SPHelper.getInstance().putInt("power_data_30", KeepLiveService.getCompanionBatteryPercent())
                SPHelper.getInstance().putInt("power_data_60", power60)
                // The drop over the two stored intervals is the oldest reading minus the current
                // percent.
                if (power120 - KeepLiveService.getCompanionBatteryPercent() < getBatteryUseAlarmRule2().value) {
                    val interval = power60 - KeepLiveService.getCompanionBatteryPercent()
                    getBatteryUseAlarmRule1().value
                }
            } else {
                if (-1 != power60) {
                    SPHelper.getInstance().putInt("power_data_30", KeepLiveService.getCompanionBatteryPercent())
                    SPHelper.getInstance().putInt("power_data_60", power60)
                    val interval = power60 - KeepLiveService.getCompanionBatteryPercent()
                    getBatteryUseAlarmRule1().value
                } else {
                    // First reading ever: only power_data_30 is seeded, so the next run takes the
                    // middle branch.
                    SPHelper.getInstance().putInt("power_data_30", KeepLiveService.getCompanionBatteryPercent())
                }
            }
        }
    }

    /**
     * 按系统版本调度闹钟
     */
    private fun scheduleAlarm(triggerTime: Long, action: String) {
        // An Intent with only an action matches any other Intent with the same action, so
        // FLAG_UPDATE_CURRENT reuses one PendingIntent per action instead of piling up duplicates.
        val intent = Intent(action)
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Picks the strongest exact alarm the platform version allows. All three use
            // RTC_WAKEUP, so the device wakes at triggerTime; from API 23, the alarm also fires
            // during Doze idle.
            when {
                Build.VERSION.SDK_INT < 19 -> manager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
                Build.VERSION.SDK_INT < 23 -> manager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
                else -> manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
            }
        } catch (e: Exception) {
            // Any scheduling failure is only printed; the power_error cycle then stops until
            // something schedules it again.
            e.printStackTrace()
        }
    }

    private fun schedulePowerErrorAlarm() {
        if (SPHelper.getInstance().getBoolean("power_error", true)) {
            // The rule's min value is in minutes, converted to milliseconds; for example 30 gives
            // 1,800,000 ms.
            val minute = getBatteryUseAlarmRule1().min * 60 * 1000
            scheduleAlarm(System.currentTimeMillis() + minute, "power_error")
        }
    }

    private fun cancelAlarm(action: String) {
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Builds an Intent with the same action and request code, so the PendingIntent equals the
        // one the alarm was set with, and cancel removes that alarm.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(action), 0)
        manager.cancel(pendingIntent)
    }

    /**
     * Scans only for VIP users who have switched on the auto_safe preference; the preference
     * defaults to off.
     */
    private fun autoSafeScan() {
        if (!UserHelper.isVip()) {
            return
        }

        //开启自动安全检测
        if (SPHelper.getInstance().getBoolean("auto_safe", false)) {
            val scanUtil = SecurityScanUtil()
            scanUtil.scan(context)
        }
    }

    /**
     * Returns true only when both the write and the read external storage permissions are granted.
     */
    private fun hasStoragePermission(): Boolean {
        return PermissionsHelper.hasPermissions(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Cleans only when all three hold: the user is VIP, storage permission is granted, and the
     * auto_junk_file preference (off by default) is on.
     */
    private fun autoCleanJunkFile() {
        if (!UserHelper.isVip()) {
            return
        }

        if (!hasStoragePermission()) {
            return
        }

        //开启自动垃圾文件清理
        if (SPHelper.getInstance().getBoolean("auto_junk_file", false)) {
            val keepConfig = TrashCleanKeepConfig()
            // keepAll is set on the config passed to clean, which controls what the global cleaner
            // keeps.
            keepConfig.keepAll = true
            TrashCleanGlobalManager.getInstance().clean(object : TrashCleanGlobalManager.CleanCallback {
                override fun onCleaned(cleanedSize: Long) {
                    L.log("TrashUtil-securityScan3:$cleanedSize")
                    // Running totals: the cleaned bytes add to auto_junk_file_size, and
                    // auto_junk_file_day counts successful cleans. Errors are ignored, so a failed
                    // run changes neither value.
                    val lastJunk = SPHelper.getInstance().getLong("auto_junk_file_size", 0L)
                    SPHelper.getInstance().putLong("auto_junk_file_size", cleanedSize + lastJunk)
                    val lastDay = SPHelper.getInstance().getInt("auto_junk_file_day", 0)
                    SPHelper.getInstance().putInt("auto_junk_file_day", lastDay + 1)
                }

                override fun onCleanError(throwable: Throwable) {
                }
            }, keepConfig)
        }
    }

    companion object {
        /**
         * Shared across all receiver instances; checkUserReport overwrites it with the foreground
         * package each time it gets that far.
         */
        var currentTopPackage = ""
    }

    /**
     * Shows the usage report float window at most once per calendar day. It needs all of these:
     * the user_report_time hold-off has passed, the show_clean_report setting is on, the hour is
     * right, a home package is in front and overlay permission is granted.
     */
    private fun checkUserReport() {
        val now = System.currentTimeMillis()
        val time = SPHelper.getInstance().getLong("user_report_time", 0L)
        if (now < time) {
            LogUtil.log("AlarmService", "checkUserReport,3天内不可见，时间为:${Date(time)}")
            return
        }
        if (!SPHelper.getInstance().getBoolean("show_clean_report", true)) {
            LogUtil.log("AlarmService", "不弹出使用报告")
            return
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // HOUR_OF_DAY must be 18 to 22 inclusive, so 22:45 passes while 17:59 and 23:00 do not.
        if (hour < 18 || hour > 22) {
            return
        }
        // The pop time is stored only when the window actually shows, so a failed attempt is
        // retried on the next hourly alarm the same evening.
        val lastTime = SPHelper.getInstance().getLong("time_pop_user_report", 0L)
        if (DateUtil.isToday(lastTime)) {
            return
        }

        val package_name = getTopAppPackage(context)
        if (TextUtils.isEmpty(package_name)) {
            return
        }
        currentTopPackage = package_name
        LogUtil.log("AlarmService", "checkUserReport,CURRENT_TOP_PACKAGE为$currentTopPackage")
        // Both conditions must hold: isOtherPackage must be true for the package, and
        // getHomePackages must contain it.
        val isHome = isOtherPackage(context, currentTopPackage) && getHomePackages(context).contains(currentTopPackage)
        if (hasOverlayPermission(context) && isHome) {
            FloatWindow.showUserReport()
            SPHelper.getInstance().putLong("time_pop_user_report", now)
        }
    }

    /**
     * Uses plain RTC, so the alarm does not wake the device; if the device sleeps past the trigger
     * time, the broadcast arrives on the next wake.
     */
    private fun registerConfigAlarm() {
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val interval: Long
            if (TestConstants.isTestMode()) {
                interval = TimeUnit.SECONDS.toMillis(15)//测试广播链接
            } else {
                interval = TimeUnit.HOURS.toMillis(1)
            }

            val intent = Intent("config")
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // The next config refresh is due one hour after now, or 15 seconds after now in test
            // mode.
            manager.setExact(AlarmManager.RTC, interval + System.currentTimeMillis(), pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**版本检测的定时器*/
    private fun registerUpdateAlarm() {
        // Same pattern as the config alarm: a non-waking RTC alarm, re-armed after each "update"
        // broadcast. A failure here is only printed and ends the cycle.
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val interval: Long
            if (TestConstants.isTestMode()) {
                interval = TimeUnit.SECONDS.toMillis(15)//测试广播链接
            } else {
                interval = TimeUnit.HOURS.toMillis(1)
            }

            LogUtil.log("AlarmService", "registerAlarmUpdate,注册下一站心跳广播")
            val intent = Intent("update")
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            manager.setExact(AlarmManager.RTC, interval + System.currentTimeMillis(), pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**使用报告*/
    private fun registerUserReportAlarm() {
        // The hourly cadence matches the checkUserReport window: with the 18 to 22 hour rule, up
        // to five attempts fall inside one evening.
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val interval: Long = if (TestConstants.isTestMode()) {
                TimeUnit.SECONDS.toMillis(15)//测试广播链接
            } else {
                TimeUnit.HOURS.toMillis(1)
            }
            LogUtil.log("AlarmService", "registerAlarmUserReport,注册下一站心跳广播")
            val intent = Intent("user_report")
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            manager.setExact(AlarmManager.RTC, interval + System.currentTimeMillis(), pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 注册rom、ram监测任务 */
    private fun registerRamRomAlarm() {
        // Re-armed every 30 minutes (30 seconds in test mode), whether or not the cooldown let
        // checkRamAndRom run.
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val interval: Long
            if (TestConstants.isTestMode()) {
                interval = TimeUnit.SECONDS.toMillis(30)//测试广播链接
            } else {
                interval = TimeUnit.MINUTES.toMillis(30)
            }

            LogUtil.log("AlarmService", "registerAlarmRomAndRam,注册下一站心跳广播")
            val intent = Intent("ram_rom")
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            manager.setExact(AlarmManager.RTC, interval + System.currentTimeMillis(), pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**心跳监测定时器*/
    private fun registerHeartbeatAlarm() {
        // One-hour heartbeat (15 seconds in test mode), re-armed after each "heartbeat" event is
        // sent.
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val interval: Long = if (TestConstants.isTestMode()) {
                TimeUnit.SECONDS.toMillis(15)//测试广播链接
            } else {
                TimeUnit.HOURS.toMillis(1)
            }
            LogUtil.log("AlarmService", "registerAlarmHearBeat,注册下一站心跳广播")
            val intent = Intent("heartbeat")
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            manager.setExact(AlarmManager.RTC, interval + System.currentTimeMillis(), pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 注册下一天的定时任务
     */
    private fun registerNextDayAlarm() {
        // The next run is 24 hours after this one, not at a fixed clock time, so the trigger time
        // can drift by however late each broadcast arrives.
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val interval: Long = if (TestConstants.isTestMode()) {
                TimeUnit.MINUTES.toMillis(1)//测试广播链接
            } else {
                TimeUnit.DAYS.toMillis(1)
            }
            LogUtil.log("AlarmService", "registerAlarmNextDay,注册下一站心跳广播")
            val intent = Intent("rom_one_day_repeat")
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            manager.setExact(AlarmManager.RTC, interval + System.currentTimeMillis(), pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 注册每日垃圾清理
     */
    private fun registerAutoJunkAlarm() {
        // Same 24-hour re-arm as the next-day alarm (one minute in test mode); it is re-armed even
        // when the VIP, permission or preference checks skipped the clean.
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val interval: Long = if (TestConstants.isTestMode()) {
                TimeUnit.MINUTES.toMillis(1)
            } else {
                TimeUnit.DAYS.toMillis(1)
            }
            val intent = Intent("auto_junk_file")
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            manager.setExact(AlarmManager.RTC, interval + System.currentTimeMillis(), pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 注册每日自动安全
     */
    private fun registerAutoSafeAlarm() {
        // 24-hour cycle for the auto safe scan (one minute in test mode); it is re-armed even when
        // the user is not VIP.
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val interval: Long = if (TestConstants.isTestMode()) {
                TimeUnit.MINUTES.toMillis(1)
            } else {
                TimeUnit.DAYS.toMillis(1)
            }
            val intent = Intent("auto_safe")
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            manager.setExact(AlarmManager.RTC, interval + System.currentTimeMillis(), pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Compares only DAY_OF_YEAR of the stored ROM clean time against today. A scan starts only
     * when those differ and storage access is granted.
     */
    private fun checkTrashOncePerDay() {
        LogUtil.log("AlarmService", "oneDayCheckTrash执行")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = RemoteViewManager.getRomClanTime()
        val now = Calendar.getInstance()
        now.timeInMillis = System.currentTimeMillis()
        if (calendar.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) { //一天内没弹过窗
            if (hasStorageAccess()) {
                TrashCleanGlobalManager.getInstance().scan(true, object : TrashCleanGlobalManager.ScanCallback {
                    override fun onScanned() {
                        val totalSize = TrashCleanGlobalManager.getInstance().getTotalSize()
                        StorageUtil.convertStorageSize(totalSize)
                    }

                    override fun onScanError(throwable: Throwable) {
                    }
                })
            }
            // Logged whenever the day differs, whether or not the scan was started.
            LogUtil.log("AlarmService", "今天内没弹过窗，弹窗")
        } else {
            LogUtil.log("AlarmService", "今天内已经弹过窗，不弹窗")
        }
    }

    /**
     * 检测内存占用并扫描垃圾
     */
    private fun checkRamAndRom() {
        // Memory usage above the threshold is only logged here; no notification is posted from
        // this method.
        LogUtil.log("AlarmService", "checkRamAndRom执行")
        // 内存超出阈值时记录日志
        if (CleanUtils.getInstance().getMemoryUsage(true) > getMemoryAlarmThreshold()) {
            LogUtil.log("AlarmService", "内存超出阈值")
        }

        // Starts a scan only with storage access; both callbacks are empty, so the result is not
        // used in this method.
        if (hasStorageAccess()) {
            TrashCleanGlobalManager.getInstance().scan(true, object : TrashCleanGlobalManager.ScanCallback {
                override fun onScanned() {}
                override fun onScanError(throwable: Throwable) {}
            })
        }
    }

    /**
     * Returns true only when both the write and the read external storage permissions are granted.
     */
    private fun hasStorageAccess(): Boolean {
        return PermissionsHelper.hasPermissions(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * 版本检测
     */
    private fun checkUpdate() {
        LogUtil.log("AlarmService", "checkUpdate执行")
        val lastCheckTime = SPHelper.getInstance().getString("last_check_version_date", "")
        // Skips the request when the stored date string equals today's formatted date, so at most
        // one successful check happens per date.
        if (lastCheckTime == TimeUtil.formatDate(System.currentTimeMillis())) {
            return
        }
        // The request runs on the io scheduler, and results are handled on the main thread because
        // the handler posts or cancels notifications.
        DataManager.getInstance().getVersionInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResponseModel<VersionModel>> { model ->
                    SPHelper.getInstance().putString("last_check_version_date", TimeUtil.formatDate(System.currentTimeMillis()))
                    // The date is stored only on success; an error leaves it unchanged, so the
                    // next hourly alarm tries again.
                    SPHelper.getInstance().putBoolean("show_update_tip", !model.data.is_lastest)
                    if (!model.data.is_lastest) {
                        // An update_type of 0 means nothing is shown, even when a newer version
                        // exists.
                        if (model.data.update_type != 0) {
                            UpdateNotificationHelper.showUpdateNotification(model.data.update_type, model.data.force_type)
                        }
                    } else {//移除之前显示升级的通知栏
                        // When the app is current, any earlier update notification with the
                        // helper's ID is removed.
                        val systemService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        systemService.cancel(UpdateNotificationHelper.UPDATE_NOTIFICATION_ID)
                    }
                }, CheckUpdateErrorHandler)
    }

    /**
     * A single shared error consumer for the version request; errors are logged, so the
     * subscription never reaches RxJava's default error handling.
     */
    private object CheckUpdateErrorHandler: Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            logUpdateError(throwable)
        }

        fun logUpdateError(throwable: Throwable) {
            L.log("检测版本错误：" + throwable.message)
        }
    }

    /**
     * Refreshes the VIP status first, then resets the banner ad and refreshes ads.
     */
    private fun refreshVipAndAd() {
        refreshVipStatus()
        AdManager.resetBannerAd()
        refreshAd()
    }

    /**
     * Throttled by getScreenOnCheckIntervalMs through last_auto_check_time. The status
     * notification is always shown. The safe notification is independent of the rest, while the
     * junk scan and the memory, CPU and battery check produce at most one of their notifications
     * per run.
     */
    private fun autoCheck() {
        val currentTime = System.currentTimeMillis()
        val lastCheckTime = SPHelper.getInstance().getLong("last_auto_check_time", 0L)

        // 检查时间间隔
        if (currentTime - lastCheckTime < getScreenOnCheckIntervalMs()) {
            return
        }
        // The timestamp is written before any work, so a run that fails or finds nothing still
        // blocks the next run for the full interval.
        SPHelper.getInstance().putLong("last_auto_check_time", System.currentTimeMillis())

        val lastSafeScan = SPHelper.getInstance().getLong("last_scan_security_use_time", 0L)
        val lastCleanScan = SPHelper.getInstance().getLong("last_clean_use_time", 0L)

        RemoteViewManager.showStatusNotification()
        // Needs a security scan at some point (a stored 0 means never), none today, and the
        // current time inside the 19:00 to 21:00 window.
        if (lastSafeScan != 0L && !DateUtil.isSameDay(currentTime, lastSafeScan) && isInNotificationWindow()) {
            RemoteViewManager.showAutoSafeNotification()
        }
        // The junk scan runs only if cleaning was last used more than one hour ago (3,600,000 ms),
        // storage access is granted, and the ROM notification isn't suppressed; otherwise control
        // falls straight to the memory, CPU and battery check.
        if (currentTime - lastCleanScan > 3600000 && hasStorageAccess() && !isNotificationSuppressed("type_rom")) {
            TrashCleanGlobalManager.getInstance().scan(true, object : TrashCleanGlobalManager.ScanCallback {
                override fun onScanned() {
                    // Junk above the storage threshold wins; below it, the run falls through to
                    // the memory, CPU and battery check.
                    if (isOverStorageThreshold(TrashCleanGlobalManager.getInstance().getTotalSize())) {
                        RemoteViewManager.showJunkNotification(StorageUtil.convertStorageSize(TrashCleanGlobalManager.getInstance().getTotalSize()))
                    } else {
                        checkMemoryCpuBattery()
                    }
                }

                // A scan error also falls through, so one failure does not stop the other
                // notifications.
                override fun onScanError(throwable: Throwable) {
                    checkMemoryCpuBattery()
                }
            })
        } else {
            checkMemoryCpuBattery()
        }
    }

    /**
     * The when takes only the first matching branch, so at most one notification is posted, in
     * priority order RAM, then CPU, then battery. Each branch needs its feature unused for over an
     * hour and its type not suppressed.
     */
    private fun checkMemoryCpuBattery() {
        val currentTime = System.currentTimeMillis()
        val lastAccelerateTime = SPHelper.getInstance().getLong("last_accelerate_use_time", 0L)
        val lastCooldownTime = SPHelper.getInstance().getLong("last_cool_down_use_time", 0L)
        val lastBatteryTime = SPHelper.getInstance().getLong("last_save_electricity_use_time", 0L)

        val ram = CleanUtils.getInstance().getMemoryUsage(true)

        when {
            currentTime - lastAccelerateTime > 3600000 && ram >= getMemoryAlarmThreshold() && !isNotificationSuppressed("type_ram") -> RemoteViewManager.showRamNotification(ram)
            currentTime - lastCooldownTime > 3600000 && PhoneStatusManager.temperature >= getCpuTempAlarmThreshold() && !isNotificationSuppressed("type_cpu") -> RemoteViewManager.showCpuNotification()
            // Battery fires when PhoneStatusManager.interval is below the low-battery threshold,
            // and that same value is passed to the notification.
            currentTime - lastBatteryTime > 3600000 && PhoneStatusManager.interval < getBatteryLowAlarmThreshold() && !isNotificationSuppressed("type_battery") -> RemoteViewManager.showBatteryNotification(PhoneStatusManager.interval)
        }
    }

    /**
     * Returns false if the safe notification was already shown today. Otherwise it formats the
     * current time as HH:mm and parses it back, so it shares the same base date as the parsed
     * 19:00 and 21:00 and only time of day is compared.
     */
    private fun isInNotificationWindow(): Boolean {
        val lastSafeShowTime = SPHelper.getInstance().getLong("last_auto_check_notification_show_time_type_safe", 0L)
        if (DateUtil.isSameDay(System.currentTimeMillis(), lastSafeShowTime)) {
            return false
        }
        val sdf = SimpleDateFormat("HH:mm")
        try {
            val date = sdf.parse(sdf.format(Date()))
            val notifyStart = sdf.parse("19:00")
            val notifyEnd = sdf.parse("21:00")
            val dateCal = Calendar.getInstance()
            dateCal.time = date
            val startCal = Calendar.getInstance()
            startCal.time = notifyStart
            val endCal = Calendar.getInstance();
            endCal.time = notifyEnd
            // Both bounds are strict: 19:00 exactly and 21:00 exactly return false, while 19:01
            // and 20:59 return true.
            return dateCal.after(startCal) && dateCal.before(endCal)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Suppressed if the type was dismissed within the last hour, or last shown more than one and
     * less than two hours ago. Example: shown 90 minutes ago gives true; shown 30 minutes or 3
     * hours ago gives false. A never-set key reads as 0, so that time difference is huge and does
     * not suppress.
     */
    private fun isNotificationSuppressed(type: String): Boolean {
        val currentTime = System.currentTimeMillis()
        val lastShowTime = SPHelper.getInstance().getLong("last_auto_check_notification_show_time_$type", 0L)
        val lastDismissTime = SPHelper.getInstance().getLong("last_auto_check_notification_dismissed_time_$type", 0L)

        // 检查是否最近被取消（1小时内）
        if (currentTime - lastDismissTime < 3600000) {
            return true
        }

        // 检查是否在显示后1到2小时之间
        if (currentTime - lastShowTime > 3600000 && currentTime - lastShowTime < 7200000) {
            return true
        }

        return false
    }
}
