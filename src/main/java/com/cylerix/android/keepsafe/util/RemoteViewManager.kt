/*
 * Builds and posts the app's notifications. A persistent status panel on id 100 is assembled from
 * RemoteViews and shows a RAM ring, a junk size, a temperature badge and a security-scan badge.
 * One-shot alerts for RAM, junk, CPU and battery all share id 101, a safety alert uses id 102, and
 * a Wi-Fi notice uses id 106. Each builder reads saved timestamps from SPHelper and live readings,
 * creates its channel on API 26+, posts through NotificationManager, then records the show time
 * and reports the event. Taps open MainActivity with an intent_param_mode extra, and dismissals
 * return as broadcasts to OnNotificationActionReceiver. The shared field lastNotiType is set by
 * reportNotificationShow, cleared by a dismissal broadcast and consulted by
 * cancelNotificationByType.
 */
package com.cylerix.android.keepsafe.util

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.android.skyunion.statistics.Crashlytics
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.widget.ProgressCircleHelper
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil
import com.skyunion.android.base.utils.TimeUtil
import com.skyunion.android.base.utils.model.StorageSize

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A singleton, so these fields are process-wide and reset only when the process restarts. The
 * SPHelper timestamps are what carry over between runs.
 */
object RemoteViewManager {
    /**
     * Reset to null whenever cancelCachedNotification cancels id 103.
     */
    private var cachedNotification: Notification? = null
    /**
     * When true, showStatusNotification, setToolbarEnabled(true), showCpuNotification,
     * showRamNotification, showJunkNotification and showAutoSafeNotification return before
     * building anything.
     */
    private var remoteDisabled = false
    /**
     * Compared in setBoostIconType so that the icon event is logged only when the type changes.
     */
    private var boostIconType = 0
    /**
     * Holds the last Wi-Fi notice posted under id 106. It is nulled together with the cancel in
     * cancelToolbarNotification.
     */
    private var toolbarNotification: Notification? = null
    /**
     * removeSecurityNotification removes from this list by type. While it is null, that method
     * does nothing.
     */
    private var securityList: java.util.ArrayList<Security>? = null
    /**
     * Type of the last one-shot alert whose show was reported, or empty for none. It suppresses
     * repeat reports of the same type, gates cancelNotificationByType, and is cleared by a
     * type-dismissal broadcast.
     */
    private var lastNotiType: String = ""

    /**
     * Stored under "rom_clan_time". showJunkNotification writes the current time here each time it
     * gets past its crash-flag check.
     */
    fun setRomClanTime(time: Long) {
        SPHelper.getInstance().putLong("rom_clan_time", time.toLong())
    }

    /**
     * Returns 0 when no time has been stored yet.
     */
    fun getRomClanTime(): Long {
        return SPHelper.getInstance().getLong("rom_clan_time", 0L)
    }

    /**
     * Handles the two delete actions built from the package name. The delete intents from
     * createNotiTypePendingIntent and createNotiIdPendingIntent are created with no component, so
     * they are matched on the action string alone.
     */
    class OnNotificationActionReceiver : BroadcastReceiver() {
        companion object {
            /**
             * Read once, when the companion is first initialized, so BaseApp must already be
             * initialized before any pending-intent factory or the receiver touches this class.
             */
            private val packageName = BaseApp.getInstance().context.packageName
            /**
             * Action for the one-shot alerts. It carries a "type" string extra such as "type_ram".
             */
            private val notiDeleteAction = "${packageName}_noti_delete"
            // 通用action 不带type
            private val onlyNotiDeleteAction = "${packageName}_only_noti_delete"

            /**
             * Both factory methods read the action through these getters, so the sender and the
             * when branches in onReceive always compare the same string.
             */
            fun getNotiDeleteAction(): String {
                return notiDeleteAction
            }

            fun getOnlyNotiDeleteAction(): String {
                return onlyNotiDeleteAction
            }
        }

        /**
         * A null intent or a null action is ignored. An action matching neither branch falls
         * through with no effect.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            println("=========================onReceive")
            if (intent != null) {
                intent.action?.let {
                    when (it) {
                        notiDeleteAction -> {
                            // Cleared before the extra is read, so even a broadcast without a type
                            // lets the next alert of any type be reported again.
                            lastNotiType = ""
                            // A missing extra returns at this point. An empty one is skipped by
                            // the check below.
                            val type = intent.getStringExtra("type") ?: return
                            // For "type_ram" the key becomes
                            // "last_auto_check_notification_dismissed_time_type_ram". It mirrors
                            // the show-time key written by saveAutoCheckTime.
                            if (!TextUtils.isEmpty(type)) {
                                // save dismissed time
                                SPHelper.getInstance().putLong(
                                    "last_auto_check_notification_dismissed_time_$type",
                                    System.currentTimeMillis()
                                )
                            }
                        }

                        onlyNotiDeleteAction -> {
                            // A missing extra yields -1, which matches none of the three ids. Any
                            // unlisted id is ignored.
                            val id = intent.getIntExtra("id", -1)
                            when (id) {
                                // For this id only a flag in Constants is set; nothing is
                                // cancelled.
                                1000003 -> {
                                    Constants.isShieldNotificationDismissed = true

                                }

                                // Id 106 comes from the Wi-Fi notice's delete intent. Cancelling
                                // again also nulls toolbarNotification.
                                106 -> {
                                    cancelToolbarNotification()
                                }

                                // For this id, the dismissal time is stored under
                                // "SHOW_BATTERY_CHARGE_TIME".
                                20200611 -> {
                                    SPHelper.getInstance().putLong("SHOW_BATTERY_CHARGE_TIME", System.currentTimeMillis())
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole panel from fresh readings on every call and reposts it under id 100,
     * replacing the previous one. Returns the posted notification, or null when remoteDisabled or
     * the saved crash flag stops it. setBoostIconType, showJunkAlert, removeSecurityNotification
     * and showStatusNotificationWithArgs all refresh the panel through this method.
     */
    fun showStatusNotification(): Notification? {
        if (remoteDisabled) {
            return null
        }
        var junkSizeStr = ""
        val trashCleanGlobalManager = TrashCleanGlobalManager.getInstance()
        // The junk figure is shown only when the manager's in-memory total passes
        // isOverStorageThreshold. The text itself comes from the saved "scan_result_size", not
        // from that total.
        if (isOverStorageThreshold(trashCleanGlobalManager.totalSize)) {
            //垃圾文件大小
            val junkSize = SPHelper.getInstance().getLong("scan_result_size", 0L)
            val junkSizeObj = StorageUtil.convertStorageSize(junkSize)
            junkSizeStr = "${CleanUnitUtil.formatValue(junkSizeObj.value)}${junkSizeObj.unit}"
        }
        // RAM-used percent. It drives the ring bitmap, the number shown in the ring and the colour
        // of both text views.
        val phoneSpace = CleanUtils.getInstance().getRamUsedPercent(false)
        val context = BaseApp.getInstance().context
        val remoteViews =
            RemoteViews(context.packageName, R.layout.remoteview_status)
        val circleHelper = ProgressCircleHelper(context)
        circleHelper.setProgress(phoneSpace.toFloat())
        // A null bitmap leaves the ring image unset, unless the boost-cooldown branch below
        // replaces it with an icon.
        val bitmap = circleHelper.render()
        val date = DateUtil.getInstallDays()
        LogUtil.log("13", "showRemoteView调用")
        val context1 = BaseApp.getInstance().context
        UpEventUtil.uploadDeviceRunTime()
        // Checked only after the ring is rendered and the device run time is uploaded, so those
        // steps run even when this returns null.
        if (SPHelper.getInstance().getBoolean("has_remote_service_crash", false)) {
            return null
        }
        remoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_ram_clean,
            context1.getString(com.android.skyunion.bonus.R.string.Desktop_SpeedUp)
        )
        remoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_rom_clean,
            context1.getString(com.android.skyunion.bonus.R.string.Home_Ball_ButtonClean)
        )
        remoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_cpu,
            context1.getString(com.android.skyunion.bonus.R.string.Noticebar_CPU_Cooling)
        )
        remoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_security,
            context1.getString(com.android.skyunion.bonus.R.string.Home_Ball_ButtonScan)
        )
        remoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_protect_title,
            context1.getString(com.android.skyunion.bonus.R.string.homepage_txt_Protecting2)
        )
        remoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_battery_more,
            context1.getString(com.android.skyunion.bonus.R.string.PowerSaving2)
        )
        remoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_protection,
            "$date${context1.getString(com.android.skyunion.bonus.R.string.Home_Bottom_Tittle_Day)}"
        )
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.iv_percentage, bitmap)
        }
        // Only the number is set here. The unit view is a separate text view and gets the same
        // colour.
        remoteViews.setTextViewText(com.cylerix.android.keepsafe.R.id.tv_percentage, "$phoneSpace")
        remoteViews.setTextColor(
            com.cylerix.android.keepsafe.R.id.tv_percentage,
            ProgressCircleHelper.getColorForProgress(context1, phoneSpace.toFloat())
        )
        remoteViews.setTextColor(
            R.id.tv_unit,
            ProgressCircleHelper.getColorForProgress(context1, phoneSpace.toFloat())
        )
        // Each stored time defaults to 0 when the feature has never been used. nowTime minus 0
        // then exceeds any cooldown, so the prompt shows.
        val nowTime = System.currentTimeMillis()
        val securityTime =
            SPHelper.getInstance().getLong("last_scan_security_use_time", 0L)
        val speedTime = SPHelper.getInstance().getLong("last_accelerate_use_time", 0L)
        val cleanTime = SPHelper.getInstance().getLong("last_clean_use_time", 0L)
        val coolTime = SPHelper.getInstance().getLong("last_cool_down_use_time", 0L)

        //加速
        if (nowTime - speedTime > getToolbarPromptCdMs()) {
            // Once the cooldown since the last boost has passed, the percentage and unit are
            // shown. Within it they are hidden and the ring is replaced by the accelerate icon.
            remoteViews.setViewVisibility(com.cylerix.android.keepsafe.R.id.tv_percentage, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tv_unit, View.VISIBLE)
        } else {
            remoteViews.setViewVisibility(com.cylerix.android.keepsafe.R.id.tv_percentage, View.GONE)
            remoteViews.setViewVisibility(R.id.tv_unit, View.GONE)
            remoteViews.setImageViewResource(
                R.id.iv_percentage,
                R.drawable.notification_accelerate
            )
        }
        //清理
        if (!TextUtils.isEmpty(junkSizeStr) && nowTime - cleanTime > getToolbarPromptCdMs()) {
            // The junk badge needs both a non-empty size, from the threshold check above, and an
            // elapsed cleaning cooldown.
            remoteViews.setViewVisibility(com.cylerix.android.keepsafe.R.id.tv_rom_alert, View.VISIBLE)
            remoteViews.setTextViewText(com.cylerix.android.keepsafe.R.id.tv_rom_alert, junkSizeStr)
        } else {
            remoteViews.setViewVisibility(com.cylerix.android.keepsafe.R.id.tv_rom_alert, View.GONE)
        }
        //降温
        if (nowTime - coolTime > getToolbarPromptCdMs() && PhoneStatusManager.temperature >= getCpuTempAlarmThreshold()) {
            // The temperature badge needs the cooling cooldown to have passed and the current
            // reading to be at or above getCpuTempAlarmThreshold.
            remoteViews.setViewVisibility(com.cylerix.android.keepsafe.R.id.tv_cpu_alert, View.VISIBLE)
            remoteViews.setTextViewText(
                com.cylerix.android.keepsafe.R.id.tv_cpu_alert,
                TemperatureUtils.formatTemperature(
                    PhoneStatusManager.temperature.toDouble()
                )
            )
        } else {
            remoteViews.setViewVisibility(com.cylerix.android.keepsafe.R.id.tv_cpu_alert, View.GONE)
        }
        //安全
        val pendingSecurity: PendingIntent
        // The scan badge appears more than 24 hours after the last scan and counts whole days.
        // Example: 50 hours gives 50 / 24 = 2, shown as "2 Day", and 10 days or more shows "9+
        // Day".
        if (nowTime - securityTime > 24 * 3600 * 1000L) {
            remoteViews.setViewVisibility(com.cylerix.android.keepsafe.R.id.tv_security_alert, View.VISIBLE)
            var time = (nowTime - securityTime) / (24 * 3600 * 1000L)
            // With no scan recorded, the difference would be the days since the epoch, so the
            // count is forced to 1.
            if (securityTime == 0L) {
                time = 1L
            }
            remoteViews.setTextViewText(
                com.cylerix.android.keepsafe.R.id.tv_security_alert,
                if (time > 9) "9+" + " Day" else "${time}" + " Day"
            )
            remoteViews.setImageViewResource(com.cylerix.android.keepsafe.R.id.iv_security, R.drawable.notification_scanning)
            remoteViews.setTextViewText(
                com.cylerix.android.keepsafe.R.id.tv_security,
                context1.getString(com.android.skyunion.bonus.R.string.Home_Ball_ButtonScan)
            )
            // The protection area opens mode 3 while a scan is due and mode 21 otherwise, both
            // with source 23.
            pendingSecurity = createMainPendingIntent(3, 23)
        } else {
            remoteViews.setViewVisibility(com.cylerix.android.keepsafe.R.id.tv_security_alert, View.GONE)
            remoteViews.setImageViewResource(com.cylerix.android.keepsafe.R.id.iv_security, R.drawable.icon_protect)
            remoteViews.setTextViewText(
                com.cylerix.android.keepsafe.R.id.tv_security,
                context1.getString(com.android.skyunion.bonus.R.string.homepage_txt_Protecting2)
            )
            pendingSecurity = createMainPendingIntent(21, 23)
        }

        val guideStatus = HomeGuideUtils.pickGuideTask()
        val securityCount = SPHelper.getInstance().getInt("security_count", 0)
        // The plain protect icon is used only when the guide task is not 1, no security count is
        // stored, and a scan happened within the last day. In every other case icon_protect2 is
        // used.
        if (guideStatus != 1 && securityCount <= 0 && nowTime - securityTime <= TimeUnit.DAYS.toMillis(1)
        ) {
            remoteViews.setImageViewResource(com.cylerix.android.keepsafe.R.id.iv_icon, R.drawable.icon_protect)
        } else {
            remoteViews.setImageViewResource(com.cylerix.android.keepsafe.R.id.iv_icon, R.drawable.icon_protect2)
        }

        // Tapping the panel body opens mode 1. This intent carries no intent_param_from extra,
        // unlike those from createMainPendingIntent.
        val intentMain = Intent(context1, MainActivity::class.java)
        intentMain.putExtra("intent_param_mode", 1)
        val pending =
            PendingIntent.getActivity(context1, randomRequestCode(), intentMain, PendingIntent.FLAG_UPDATE_CURRENT)

        // Each area of the panel opens MainActivity in its own mode, all with source 23.
        remoteViews.setOnClickPendingIntent(com.cylerix.android.keepsafe.R.id.ll_protection, pendingSecurity)
        remoteViews.setOnClickPendingIntent(
            com.cylerix.android.keepsafe.R.id.vg_ram,
            createMainPendingIntent(2, 23)
        )
        remoteViews.setOnClickPendingIntent(
            com.cylerix.android.keepsafe.R.id.vg_rom,
            createMainPendingIntent(17, 23)
        )
        remoteViews.setOnClickPendingIntent(
            com.cylerix.android.keepsafe.R.id.ll_cpu,
            createMainPendingIntent(7, 23)
        )
        remoteViews.setOnClickPendingIntent(
            R.id.ll_battery_more,
            createMainPendingIntent(8, 23)
        )

        val mNotificationManager: NotificationManager =
            context1.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On API 26+ the channel is created on every call. For a channel that already exists, the
        // system keeps its importance and sound, so these repeat calls only refresh the name.
        val mBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "channel_id_total_status",
                "消息通知",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            //注册通道
            mNotificationManager.createNotificationChannel(channel)
            NotificationCompat.Builder(context1, "channel_id_total_status")
                .setContent(remoteViews)
                .setSound(null as Uri?)
                .setSmallIcon(R.drawable.ic_clean_logo_notification)
                .setContentIntent(pending)
        } else {
            // Below API 26, channels do not exist, so the builder is made without a channel id.
            NotificationCompat.Builder(context1)
                .setSound(null as Uri?)
                .setContent(remoteViews)
                .setSmallIcon(R.drawable.ic_clean_logo_notification)
                .setContentIntent(pending)
        }
        val notification = mBuilder.build()
        // FLAG_NO_CLEAR keeps the panel when the user clears all notifications. It has no delete
        // intent, so nothing is reported when it goes away.
        notification.flags = notification.flags or NotificationCompat.FLAG_NO_CLEAR
        Crashlytics.log(
            Log.ERROR, "NotificationCrash",
            "showRemoteView : ${DeviceUtils.getDeviceInfo(context1)}"
        )
        mNotificationManager.notify(100, notification)
        // Toolbar_Survive is logged only when TimeUtil.formatDate(now) differs from the stored
        // value. The new value is then saved, so repeat refreshes under the same formatted date
        // log nothing.
        val date2 = TimeUtil.formatDate(System.currentTimeMillis())
        val cacheDate = SPHelper.getInstance().getString(
            "last_remote_toolbar_show_time", ""
        )
        if (date2 != cacheDate) {
            UserEventUtil.logEventWithContext("Toolbar_Survive", BaseApp.getInstance().context)
            SPHelper.getInstance().putString(
                "last_remote_toolbar_show_time",
                date2
            )
        }
        return notification
    }

    /**
     * Logs the icon event only when the type changes, but rebuilds the panel on every call.
     */
    fun setBoostIconType(type: Int) {
        if (type != boostIconType) {
            UserEventUtil.logEvent("Toolbar_PhoneBoost_Icon_Triggered")
            boostIconType = type
        }
        showStatusNotification()
    }

    /**
     * The new Wi-Fi notice (id 106, the toolbar notification): true posts it, its tap opening the
     * Wi-Fi check (mode 27); false, sent once the Wi-Fi is judged safe, takes it away.
     */
    fun setToolbarEnabled(enabled: Boolean = false) {
        if (!enabled) {
            cancelToolbarNotification()
            return
        }
        // Cancelling is handled before this check, so the notice can be removed even while posting
        // is disabled.
        if (remoteDisabled) {
            return
        }
        val context = BaseApp.getInstance().context
        // The delete intent carries id 106, so swiping the notice away reaches the receiver's id
        // branch. That branch calls cancelToolbarNotification.
        val notification = silentBuilder(context, "channel_id_new_wifi")
            .setSmallIcon(R.drawable.ic_clean_logo_notification)
            .setContentTitle(context.getString(com.android.skyunion.bonus.R.string.WiFiSafety))
            .setContentText(context.getString(R.string.wifi_new_network_notice))
            .setContentIntent(createMainPendingIntent(27))
            .setDeleteIntent(createNotiIdPendingIntent(106))
            .setAutoCancel(true)
            .build()
        toolbarNotification = notification
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(106, notification)
    }

    /** A builder on a silent channel of this id, the channel created first from API 26. */
    private fun silentBuilder(context: Context, channelId: String): NotificationCompat.Builder {
        // The channel has default importance and a null sound, so alerts posted on it appear
        // without a tone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "消息通知", NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        // The channel-id constructor is used on every API level. Below 26 the id is simply not
        // used by the system.
        return NotificationCompat.Builder(context, channelId).setSound(null as Uri?)
    }

    /**
     * The panel reads its own figures, so this only rebuilds it through showStatusNotification.
     */
    fun showStatusNotificationWithArgs(speedUpSize: Int, junkSize: Int): Notification? {
        return showStatusNotification()
    }

    /**
     * The CPU alert: the battery temperature read by BatteryReceiver, a tap opens the CPU cooler
     * (mode 7). Uses id 101 like the ram, junk and battery notifications.
     */
    @SuppressLint("StringFormatInvalid")
    fun showCpuNotification() {
        if (remoteDisabled) {
            return
        }
        val context = BaseApp.getInstance().context
        UpEventUtil.uploadDeviceRunTime()
        if (SPHelper.getInstance().getBoolean("has_remote_service_crash", false)) {
            return
        }
        val cpuViews = RemoteViews(context.packageName, R.layout.remoteview_cpu)
        cpuViews.setTextViewText(R.id.btn_cpu_cool, context.getString(com.android.skyunion.bonus.R.string.Noticebar_CPU_Cooling))
        // The temperature is formatted by TemperatureUtils and inserted into the localized format
        // string.
        val desc = context.getString(R.string.Notificationbar_CpuTemperature,
            TemperatureUtils.formatTemperature(PhoneStatusManager.temperature.toDouble()))
        cpuViews.setTextViewText(com.skyunion.android.base.R.id.tv_desc, desc)
        // The button and the notification body both open mode 7.
        cpuViews.setOnClickPendingIntent(R.id.btn_cpu_cool, createMainPendingIntent(7))
        val notification = silentBuilder(context, "channel_id_cpu")
            .setContent(cpuViews)
            .setSmallIcon(R.drawable.ic_notification_small_battery)
            .setContentIntent(createMainPendingIntent(7))
            .setDeleteIntent(createNotiTypePendingIntent("type_cpu"))
            .build()
        // FLAG_AUTO_CANCEL removes the alert when it is tapped. Only a swipe fires the "type_cpu"
        // delete broadcast.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(101, notification)
        // The show time is stored before the report, and the report is skipped if lastNotiType is
        // already "type_cpu".
        saveAutoCheckTime("type_cpu")
        reportNotificationShow("type_cpu")
    }

    /**
     * Takes the RAM-used percent and shows what remains. Example: per 73 gives memStr "27%", which
     * is coloured red where it first occurs in the description.
     */
    fun showRamNotification(per: Int) {
        if (remoteDisabled) {
            return
        }
        val context = BaseApp.getInstance().context
        UpEventUtil.uploadDeviceRunTime()
        // The trigger event is logged before the crash-flag check, so it is counted even when no
        // alert is posted.
        UserEventUtil.logEventWithContext("Push_PhoneBoost_Triggered", context)
        if (SPHelper.getInstance().getBoolean("has_remote_service_crash", false)) {
            return
        }

        val packageName = context.packageName
        val ramViews = RemoteViews(packageName, R.layout.remoteview_ram)
        ramViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.btn_accelerate,
            context.getString(com.android.skyunion.bonus.R.string.Notificationbar_RemainingMemory_SpeedUp)
        )

        // memStr always ends in "%", so it is never empty and the colouring branch always runs.
        val memStr = (100 - per).toString() + "%"
        val desc = context.getString(
            com.android.skyunion.bonus.R.string.Notificationbar_RemainingMemory,
            memStr
        )
        val spUserPrivacy = SpannableString(desc)
        if (!TextUtils.isEmpty(memStr)) {
            val start = desc.indexOf(memStr)
            val end = start + memStr.length
            val foregroundColor =
                ForegroundColorSpan(context.resources.getColor(R.color.notification_red))
            spUserPrivacy.setSpan(foregroundColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        ramViews.setTextViewText(com.skyunion.android.base.R.id.tv_desc, spUserPrivacy)
        // The button opens mode 102, while the notification body opens mode 26 (see the builder
        // below).
        ramViews.setOnClickPendingIntent(
            com.cylerix.android.keepsafe.R.id.btn_accelerate,
            createMainPendingIntent(102)
        )

        val mNotificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "channel_id_ram",
                "消息通知",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            //注册通道
            mNotificationManager.createNotificationChannel(channel)
            NotificationCompat.Builder(context, "channel_id_ram")
                .setContent(ramViews)
                .setSound(null as Uri?)
                .setSmallIcon(R.drawable.ic_notification_small_accelarate)
                .setContentIntent(createMainPendingIntent(26))
                .setDeleteIntent(createNotiTypePendingIntent("type_ram"))
        } else {
            NotificationCompat.Builder(context)
                .setSound(null as Uri?)
                .setContent(ramViews)
                .setSmallIcon(R.drawable.ic_notification_small_accelarate)
                .setContentIntent(createMainPendingIntent(26))
                .setDeleteIntent(createNotiTypePendingIntent("type_ram"))
        }
        val notification = mBuilder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        Crashlytics.log(
            Log.ERROR, "NotificationCrash",
            "showRamView : ${DeviceUtils.getDeviceInfo(context)}"
        )
        // Shares id 101 with the other one-shot alerts, so this one replaces any of them that is
        // showing.
        mNotificationManager.notify(101, notification)
        saveAutoCheckTime("type_ram")
        reportNotificationShow("type_ram")
    }

    /**
     * A size whose unit is "B" is rewritten in place to 1.0 KB, which also changes the caller's
     * StorageSize. Example: 512 B is shown as "1.0KB".
     */
    fun showJunkNotification(romStr: StorageSize) {
        if (remoteDisabled) {
            return
        }
        //优化 B单位处理为KB
        if (romStr.unit == "B") {
            romStr.value = 1.0
            romStr.unit = "KB"
        }
        val context = BaseApp.getInstance().context
        UpEventUtil.uploadDeviceRunTime()
        UserEventUtil.logEventWithContext("Push_JunkFile_Triggered", context)
        if (SPHelper.getInstance().getBoolean("has_remote_service_crash", false)) {
            return
        }
        // Written only after both early returns, so "rom_clan_time" records actual posts.
        setRomClanTime(System.currentTimeMillis())
        val packageName = context.packageName
        val binRemoteViews = RemoteViews(packageName, R.layout.remoteview_rom)
        binRemoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.btn_cleantrash,
            context.getString(com.android.skyunion.bonus.R.string.CleanUp)
        )
        // Locale.ENGLISH keeps a dot as the decimal mark whatever the device language. Example:
        // 2.36 GB becomes "2.3" or "2.4" after %.1f rounding, here "2.4GB".
        val textSize = String.format(Locale.ENGLISH, "%.1f", romStr.value) + romStr.unit
        val sp = context.getString(com.android.skyunion.bonus.R.string.Notificationbar_Junkfiles, textSize)
        val spUserPrivacy = SpannableString(sp)
        if (!TextUtils.isEmpty(textSize)) {
            val privacyStart = sp.indexOf(textSize)
            val privacyEnd = privacyStart + textSize.length
            val foregroundColorSpanPrivacy =
                ForegroundColorSpan(context.resources.getColor(R.color.notification_red))
            spUserPrivacy.setSpan(
                foregroundColorSpanPrivacy,
                privacyStart,
                privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binRemoteViews.setTextViewText(com.skyunion.android.base.R.id.tv_desc, spUserPrivacy)
        binRemoteViews.setOnClickPendingIntent(
            com.cylerix.android.keepsafe.R.id.btn_cleantrash,
            createMainPendingIntent(
                17
            )
        )
        val mNotificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This alert posts on the same "channel_id_ram" channel as the RAM alert.
        val mBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "channel_id_ram",
                "消息通知",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            //注册通道
            mNotificationManager.createNotificationChannel(channel)
            NotificationCompat.Builder(context, "channel_id_ram")
                .setContent(binRemoteViews)
                .setSound(null as Uri?)
                .setSmallIcon(R.drawable.ic_notification_small_trash)
                .setContentIntent(createMainPendingIntent(24))
                .setDeleteIntent(createNotiTypePendingIntent("type_rom"))
        } else {
            NotificationCompat.Builder(context)
                .setContent(binRemoteViews)
                .setSound(null as Uri?)
                .setSmallIcon(R.drawable.ic_notification_small_trash)
                .setContentIntent(createMainPendingIntent(24))
                .setDeleteIntent(createNotiTypePendingIntent("type_rom"))
        }

        val notification = mBuilder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        Crashlytics.log(Log.ERROR, "NotificationCrash", "showRomView")
        mNotificationManager.notify(101, notification)
        saveAutoCheckTime("type_rom")
        reportNotificationShow("type_rom")
        // After posting, the status panel is rebuilt as well. The panel computes its junk badge
        // from its own stored values.
        showJunkAlert(textSize)

    }

    /**
     * Logs the junk icon event and rebuilds the status panel.
     */
    fun showJunkAlert(romAlertContent: String) {
        UserEventUtil.logEvent("Toolbar_JunkFile_Icon_Triggered")
        showStatusNotification()
    }

    /**
     * Shows the given percent as "per%", coloured red where it first occurs in the text. The
     * button and the body both open the power screen through createPowerPendingIntent.
     */
    fun showBatteryNotification(per: Int) {
        val context = BaseApp.getInstance().context
        UpEventUtil.uploadDeviceRunTime()
        UserEventUtil.logEventWithContext("Push_SavePower_Triggered", context)
        if (SPHelper.getInstance().getBoolean("has_remote_service_crash", false)) {
            return
        }

        val packageName = context.packageName
        val binRemoteViews = RemoteViews(packageName, R.layout.remoteview_battery)
        // The button reuses the CleanUp label.
        binRemoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.btn_cleantrash,
            context.getString(com.android.skyunion.bonus.R.string.CleanUp)
        )
        val percent = per.toString() + "%"
        val sp = context.getString(com.android.skyunion.bonus.R.string.PowerSaving_Notification, percent)
        val spUserPrivacy = SpannableString(sp)
        if (!TextUtils.isEmpty(percent)) {
            val privacyStart = sp.indexOf(percent)
            val privacyEnd = privacyStart + percent.length
            val foregroundColorSpanPrivacy =
                ForegroundColorSpan(context.resources.getColor(R.color.notification_red))
            spUserPrivacy.setSpan(
                foregroundColorSpanPrivacy,
                privacyStart,
                privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binRemoteViews.setTextViewText(com.skyunion.android.base.R.id.tv_desc, spUserPrivacy)
        binRemoteViews.setOnClickPendingIntent(
            com.cylerix.android.keepsafe.R.id.btn_cleantrash, createPowerPendingIntent(
                context
            )
        )

        val mNotificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "channel_id_battery",
                "消息通知",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            //注册通道
            mNotificationManager.createNotificationChannel(channel)
            NotificationCompat.Builder(context, "channel_id_battery")
                .setContent(binRemoteViews)
                .setSound(null as Uri?)
                .setSmallIcon(R.drawable.ic_notification_small_battery)
                .setContentIntent(createPowerPendingIntent(context))
                .setDeleteIntent(createNotiTypePendingIntent("type_battery"))
        } else {
            NotificationCompat.Builder(context)
                .setContent(binRemoteViews)
                .setSound(null as Uri?)
                .setSmallIcon(R.drawable.ic_notification_small_battery)
                .setContentIntent(createPowerPendingIntent(context))
                .setDeleteIntent(createNotiTypePendingIntent("type_battery"))
        }
        val notification = mBuilder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        Crashlytics.log(Log.ERROR, "NotificationCrash", "showBatteryView")
        // Posts under the shared id 101, replacing any other one-shot alert.
        mNotificationManager.notify(101, notification)
        saveAutoCheckTime("type_battery")
        reportNotificationShow("type_battery")
    }

    fun cancelPendingNotification() {
        val mNotificationManager: NotificationManager =
            BaseApp.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Cancels whatever is posted under id 104.
        mNotificationManager.cancel(104)
    }

    fun cancelToolbarNotification() {
        cancelNotification(106)
        toolbarNotification = null
    }

    /**
     * Cancels id 103 and drops the held notification together.
     */
    fun cancelCachedNotification() {
        val mNotificationManager: NotificationManager =
            BaseApp.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.cancel(103)
        cachedNotification = null
    }

    fun cancelNotification(id: Int) {
        val mNotificationManager: NotificationManager =
            BaseApp.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        mNotificationManager.cancel(id)
    }

    @JvmOverloads
    fun cancelNotificationByType(id: Int, type: String = "") {
        // 如果type为空，忽略
        // 如果和lastNotiType一致才消除
        if (lastNotiType == type && type.isNotEmpty()) {
            val mNotificationManager: NotificationManager =
                BaseApp.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(id)
        }
    }

    /**
     * Cancels whichever of the RAM, junk, battery or CPU alerts is currently showing, since they
     * share id 101.
     */
    fun cancelRemoteNotification() {
        val mNotificationManager: NotificationManager =
            BaseApp.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        mNotificationManager.cancel(101)
    }

    /**
     * Source defaults to 24, the value the one-shot alerts use. The status panel passes 23.
     */
    fun createMainPendingIntent(mode: Int, sourceFrom: Int = 24): PendingIntent {
        val context = BaseApp.getInstance().context
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("intent_param_mode", mode)
        intent.putExtra("intent_param_from", sourceFrom)
        return PendingIntent.getActivity(context, randomRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The intent targets the receiver by action, with the notification type as an extra.
     */
    fun createNotiTypePendingIntent(notiType: String): PendingIntent {
        val context = BaseApp.getInstance().context
        val intent = Intent()
        intent.action = OnNotificationActionReceiver.getNotiDeleteAction()
        intent.putExtra("type", notiType)
        return PendingIntent.getBroadcast(context, randomRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The id extra selects the branch in the receiver's only-delete case.
     */
    fun createNotiIdPendingIntent(id: Int): PendingIntent {
        val context = BaseApp.getInstance().context
        val intent = Intent()
        intent.action = OnNotificationActionReceiver.getOnlyNotiDeleteAction()
        intent.putExtra("id", id)
        return PendingIntent.getBroadcast(context, randomRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Always opens mode 8 with source 24. powerType defaults to -1, the only value used here.
     */
    private fun createPowerPendingIntent(context: Context, powerType: Int = -1): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("intent_param_mode", 8)
        intent.putExtra("extra_power_type", powerType)
        intent.putExtra("intent_param_from", 24)
        return PendingIntent.getActivity(context, randomRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Reports the hours since the last security scan, using integer division. Example: 30.5 hours
     * shows "30". This alert uses id 102, so it can be shown alongside a 101 alert.
     */
    fun showAutoSafeNotification() {
        if (remoteDisabled) {
            return
        }
        L.log("showAutoSafeNotification")
        val context = BaseApp.getInstance().context
        UpEventUtil.uploadDeviceRunTime()
        UserEventUtil.logEventWithContext("Push_Safety_Triggered", context)
        if (SPHelper.getInstance().getBoolean("has_remote_service_crash", false)) {
            return
        }

        val packageName = context.packageName
        val safeViews = RemoteViews(packageName, R.layout.remoteview_auto_safe)
        val securityTime = SPHelper.getInstance().getLong("last_scan_security_use_time", 0L)
        val nowTime = System.currentTimeMillis()
        val msg = context.getString(
            com.android.skyunion.bonus.R.string.safety_txt_Notification,
            "${(nowTime - securityTime) / TimeUnit.HOURS.toMillis(1)}"
        )
        safeViews.setTextViewText(R.id.tv_content, msg)
        val mNotificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "channel_id_auto_safe",
                "消息通知",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            //注册通道
            mNotificationManager.createNotificationChannel(channel)
            NotificationCompat.Builder(context, "channel_id_auto_safe")
                .setContent(safeViews)
                .setSound(null as Uri?)
                .setSmallIcon(R.drawable.home_ic_security1)
                .setContentIntent(createMainPendingIntent(23))
                .setDeleteIntent(createNotiTypePendingIntent("type_safe"))
        } else {
            NotificationCompat.Builder(context)
                .setSound(null as Uri?)
                .setContent(safeViews)
                .setSmallIcon(R.drawable.home_ic_security1)
                .setContentIntent(createMainPendingIntent(23))
                .setDeleteIntent(createNotiTypePendingIntent("type_safe"))
        }
        val notification = mBuilder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        Crashlytics.log(Log.ERROR, "NotificationCrash", "showAutoSafeNotification")
        mNotificationManager.notify(102, notification)
        saveAutoCheckTime("type_safe")
        reportNotificationShow("type_safe")
    }

    /**
     * Math.random() is in [0, 1), so the result ranges over 0 to 999. PendingIntents that share
     * both an equal intent and a request code are the same object, and FLAG_UPDATE_CURRENT then
     * overwrites its extras with the latest ones.
     */
    private fun randomRequestCode(): Int {
        return (Math.random() * 1000).toInt()
    }

    /**
     * Keyed per type, for example "last_auto_check_notification_show_time_type_cpu", beside the
     * dismissed-time key written by the receiver.
     */
    private fun saveAutoCheckTime(type: String) {
        // save autoCheckTime
        SPHelper.getInstance().putLong(
            "last_auto_check_notification_show_time_$type",
            System.currentTimeMillis()
        )
    }

    // 通知栏统计
    private fun reportNotificationShow(type: String) {
        // Consecutive shows of the same type are reported once. Example: ram, ram, cpu, ram
        // reports ram, cpu, ram. A dismissal broadcast resets this.
        if (lastNotiType == type) {
            return
        }
        var report = ""
        when (type) {
            "type_ram" -> {
                report = "Toolbar_Notification_Speedup_Show"
            }
            "type_rom" -> {
                report = "Toolbar_Notification_Clean_Show"
            }
            "type_battery" -> {
                report = "Toolbar_Notification_Battery_Show"
            }
            "type_safe" -> {
                report = "Toolbar_Notification_Safety_Show"
            }
            "type_cpu" -> {
                report = "Toolbar_Notification_CPU_Show"
            }
            else -> {
                // An unknown type returns here without reporting and without changing
                // lastNotiType.
                return
            }
        }
        UpEventUtil.reportEventWithContext(report, BaseApp.getInstance().context)
        // Set only after a report, so only the five known types ever end up in lastNotiType.
        lastNotiType = type
    }

    /**
     * Cancels the given id through cancelNotification.
     */
    fun clearNotificationById(id: Int) {
        cancelNotification(id)
    }

    /**
     * A null type never matches. Only the first entry with a matching type is removed, and the
     * panel is rebuilt only when something was removed.
     */
    fun removeSecurityNotification(type: Int?) {
        securityList?.let { secList ->
            var index = -1
            for ((i, security) in secList.withIndex()) {
                if (type != null && type == security.type) {
                    index = i
                    break
                }
            }
            if (-1 != index) {
                secList.removeAt(index)
                UserEventUtil.logEvent("Toolbar_Safety_Icon_Triggered")
                showStatusNotification()
            }
        }
    }

    /**
     * On API 23+, if a notification with id 101 is active, it is reposted as a RAM alert with
     * speedSize, whatever alert type it was. Below API 23 nothing happens.
     */
    fun refreshActiveNotification(speedSize: Int) {
        val mNotificationManager: NotificationManager =
            BaseApp.getInstance().context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNotificationManager.activeNotifications.forEach {
                if (it.id == 101) {
                    showRamNotification(speedSize)
                }
            }
        }
    }
}
