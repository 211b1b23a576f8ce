/*
 * Builds and posts the battery status notification from readings passed to updateBattery.
 * updateBattery stores the readings in this singleton's fields and works out either the minutes
 * left to full charge or the remaining use time. It then calls refreshNotification, which cancels
 * the notification when the device is not charging. Otherwise it posts through showNotification,
 * unless the time saved under SHOW_BATTERY_CHARGE_TIME is within the last 24 hours or
 * notifications are disabled. showNotification renders only the stored fields, and nothing here
 * synchronizes access to them.
 */
package com.cylerix.android.battery.data

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.android.skyunion.statistics.Constants
import com.android.skyunion.statistics.UpEventUtil
import com.cylerix.android.battery.R
import com.cylerix.android.battery.ui.BatteryMainActivity
import com.cylerix.android.battery.util.CommonUtils
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper

object NotificationManager {

    /**
     * Estimated minutes to full charge; set only while charging.
     */
    private var remainMinutes: Int = 0
    /**
     * Remaining use time in milliseconds; set only while discharging, so it keeps its last value
     * while charging.
     */
    private var useTimeMillis = 0L
    private var batteryLevel = 0
    private var levelScale = 0
    private var chargeShown = false
    private var useShown = false
    /**
     * Minutes shown once the level reaches 100; a value of 0 switches the notification to its
     * fully charged text.
     */
    private var finishTime = 0
    private var charging = true
    /**
     * Temperature text, put on the notification exactly as given.
     */
    private var tempText = ""
    /**
     * Read from PhoneStatusManager.capacity on every use.
     */
    private val capacity get() = PhoneStatusManager.capacity

    /**
     * Stores one battery reading, recomputes the remaining time for the current mode, and then
     * refreshes the notification. context is used only to look up the capacity when no use time
     * has been saved.
     */
    fun updateBattery(
        charging: Boolean,
        batteryLevel: Int,
        levelScale: Int,
        tempString: String,
        finishTime: Int,
        context: Context
    ) {
        this.levelScale = levelScale
        this.charging = charging
        this.batteryLevel = batteryLevel
        this.finishTime = finishTime
        tempText = tempString
        if (this.charging) {
            // Double arithmetic; levelScale is the charge current in mA. For example, capacity
            // 3000, level 40, 1000 mA gives 3000*60/100000*60 = 108 minutes. A levelScale of 0
            // gives 0 minutes.
            remainMinutes = if (levelScale != 0) {
                (capacity * (100 - batteryLevel) / (levelScale * 100)* 60).toInt()
            } else {
                0
            }
        } else {
            // The full-charge use time is cached in preferences under battery_use_time, so the
            // capacity lookup runs only while that value is 0.
            useTimeMillis = SPHelper.getInstance().getLong("battery_use_time", 0L)
            if (useTimeMillis == 0L) {
                // Scales a fixed base time by capacity over 3000; for example, a capacity of 4500
                // gives 1.5 times the base.
                useTimeMillis =
                    (65520000L * (CommonUtils.getBatteryCapacity(context).toFloat() / 3000)).toLong()
                SPHelper.getInstance().putLong("battery_use_time", useTimeMillis)
            }
            // Scales the full-charge time by the current level, so 40 percent of a stored
            // 10,000,000 ms leaves 4,000,000 ms; the scaled value is not written back.
            useTimeMillis = (useTimeMillis * batteryLevel / 100f).toLong()
        }
        refreshNotification()
        L.log("NotificationManager finishTime $finishTime useTime $useTimeMillis")
    }

    /**
     * Decides whether to cancel the notification, post it or leave it as it is, using only the
     * fields set by updateBattery and the global flags in Constants.
     */
    private fun refreshNotification() {
        val context = BaseApp.getInstance().context
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // When discharging, clears the showing flag and removes the notification by the same id
        // that showNotification posts with.
        if (!charging) {
            Constants.batteryNotificationShowing = false
            notificationManager.cancel(20200611)
            return
        }
        // Milliseconds since the time saved under SHOW_BATTERY_CHARGE_TIME; when no time is saved,
        // the default 0 makes this large and posting is allowed.
        val bFlag1 =
            System.currentTimeMillis() - SPHelper.getInstance().getLong("SHOW_BATTERY_CHARGE_TIME", 0L)
        val todayShowedCharge = bFlag1 < 24 * 60 * 60 * 1000
        // Within 24 hours of that time nothing is posted, so a notification that is already
        // showing keeps its old numbers.
        if (todayShowedCharge) {
            return
        }
        // Posted or refreshed unless notifications are disabled.
        if (!Constants.notificationDisabled && !todayShowedCharge && charging) {
            showNotification()
        } else if (Constants.notificationDisabled) {
            return
        }
    }

    /**
     * Renders the stored fields into the notification_battery layout and posts it. Any exception
     * thrown while building or posting is printed, and nothing is posted.
     */
    private fun showNotification() {
        Constants.batteryNotificationShowing = true
        try {
            val context = BaseApp.getInstance().context
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            // While has_remote_service_crash is saved as true, the method returns before the show
            // event is sent.
            if (SPHelper.getInstance().getBoolean("has_remote_service_crash", false)) {
                return
            }
            UpEventUtil.sendEvent("Notification_Batterytoolbar_Show")

            val contentIntent = createContentIntent(context)

            // 创建远程视图
            val remoteViews =
                RemoteViews(context.packageName, R.layout.notification_battery)
            // Both number views start visible, and the branches below hide whichever ones the
            // chosen mode does not use.
            remoteViews.setViewVisibility(R.id.tv_hour, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tv_min, View.VISIBLE)
            remoteViews.setTextViewText(
                R.id.tv_hour_unit,
                context.getString(R.string.PHoneBoost_Hour)
            )
            remoteViews.setTextViewText(
                R.id.tv_minute_unit,
                context.getString(R.string.PHoneBoost_Min)
            )
            if (charging) {
                // 设置文本
                if (!chargeShown) {
                    chargeShown = true
                    useShown = false
                }
                // At full level with a finishTime, finishTime is shown as minutes alone under the
                // ChargeProtection_3 title.
                if (batteryLevel == 100 && finishTime != 0) {
                    remoteViews.setTextViewText(
                        R.id.battery_title,
                        context.resources.getString(R.string.ChargeProtection_3)
                    )
                    remoteViews.setTextViewText(R.id.tv_min, finishTime.toString())
                    remoteViews.setViewVisibility(R.id.tv_hour, View.GONE)
                    remoteViews.setViewVisibility(R.id.tv_min, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.tv_hour_unit, View.GONE)
                    remoteViews.setViewVisibility(R.id.tv_minute_unit, View.VISIBLE)
                } else if (batteryLevel == 100 && finishTime == 0) {
                    remoteViews.setTextViewText(
                        R.id.battery_title,
                        context.resources.getString(R.string.ChargeProtection_Chared)
                    )
                    remoteViews.setViewVisibility(R.id.tv_hour_unit, View.GONE)
                    remoteViews.setViewVisibility(R.id.tv_minute_unit, View.GONE)
                    remoteViews.setViewVisibility(R.id.tv_hour, View.GONE)
                    remoteViews.setViewVisibility(R.id.tv_min, View.GONE)
                } else {
                    remoteViews.setTextViewText(
                        R.id.battery_title,
                        context.resources.getString(R.string.PowerSaving_Estimate_Remain_Recharge)
                    )
                    // The whole hours from CommonUtils.hoursOf choose the layout: at 0, only
                    // remainMinutes and the minute unit are shown, so 45 appears as "45" with the
                    // minute unit.
                    val hours = CommonUtils.hoursOf(remainMinutes)
                    if (hours > 0) {
                        remoteViews.setTextViewText(R.id.tv_hour, hours.toString())
                        remoteViews.setTextViewText(
                            R.id.tv_min,
                            CommonUtils.minutesOf(remainMinutes).toString()
                        )
                        remoteViews.setViewVisibility(R.id.tv_minute_unit, View.VISIBLE)
                        remoteViews.setViewVisibility(R.id.tv_hour_unit, View.VISIBLE)
                        remoteViews.setViewVisibility(R.id.tv_hour, View.VISIBLE)
                        remoteViews.setViewVisibility(R.id.tv_min, View.VISIBLE)
                    } else {
                        remoteViews.setTextViewText(R.id.tv_min, remainMinutes.toString())
                        remoteViews.setViewVisibility(R.id.tv_hour_unit, View.GONE)
                        remoteViews.setViewVisibility(R.id.tv_minute_unit, View.VISIBLE)
                        remoteViews.setViewVisibility(R.id.tv_hour, View.GONE)
                        remoteViews.setViewVisibility(R.id.tv_min, View.VISIBLE)
                    }
                }
            } else {
                if (!useShown) {
                    chargeShown = false
                    useShown = true
                }
                remoteViews.setTextViewText(
                    R.id.battery_title,
                    context.resources.getString(R.string.PowerSaving_Estimate_Remain_Use)
                )

                // Same hour and minute split for the discharging time, computed from milliseconds
                // with the Millis helpers.
                val hours = CommonUtils.hoursOfMillis(useTimeMillis)
                if (hours > 0) {
                    remoteViews.setTextViewText(R.id.tv_hour, hours.toString())
                    remoteViews.setTextViewText(
                        R.id.tv_min,
                        CommonUtils.minutesOfMillis(useTimeMillis).toString()
                    )
                    remoteViews.setViewVisibility(R.id.tv_hour, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.tv_min, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.tv_minute_unit, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.tv_hour_unit, View.VISIBLE)
                } else {
                    remoteViews.setTextViewText(
                        R.id.tv_min,
                        CommonUtils.minutesOfMillis(useTimeMillis).toString()
                    )
                    remoteViews.setViewVisibility(R.id.tv_hour, View.GONE)
                    remoteViews.setViewVisibility(R.id.tv_min, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.tv_hour_unit, View.GONE)
                    remoteViews.setViewVisibility(R.id.tv_minute_unit, View.VISIBLE)
                }
            }
            // Level and temperature are set in every mode.
            remoteViews.setTextViewText(R.id.battery_percent, "$batteryLevel%")
            remoteViews.setTextViewText(R.id.battery_temp, tempText)

            //clear intent
            val deleteIntent = createDeleteIntent(20200611)
            val icon = R.drawable.ic_statusbar_charge
            var builder: NotificationCompat.Builder?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelID = "channel_id_battery"
                val notificationChannel = NotificationChannel(
                    channelID, "message", android.app.NotificationManager.IMPORTANCE_LOW
                )
                notificationChannel.setSound(null, null)
                manager.createNotificationChannel(notificationChannel)
                builder = NotificationCompat.Builder(context, channelID)
                    .setSmallIcon(icon)
                    .setPriority(2)
                    .setContent(remoteViews)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setDeleteIntent(deleteIntent)
                    .setOngoing(false)
            } else {
                builder = NotificationCompat.Builder(context)
                    .setSmallIcon(icon)
                    .setPriority(-1)
                    .setContent(remoteViews)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setDeleteIntent(deleteIntent)
                    .setOngoing(false)
            }
            // The content intent is attached directly to the built Notification rather than
            // through the builder.
            var notification = builder.build()
            if (contentIntent != null) {
                contentIntent
            } else {
                null
            }?.let {
                notification.contentIntent = it
            }
            notification.deleteIntent = deleteIntent
            // Posting with the same id replaces an earlier battery notification instead of adding
            // a second one.
            manager.notify(20200611, notification)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records the charging state at build time as intent_param_charge and marks the launch source
     * with INTENT_PARAM_FROM 1.
     */
    private fun createContentIntent(application: Context): PendingIntent? {
        val intent = Intent(application, BatteryMainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("intent_param_charge", charging)
        intent.putExtra("INTENT_PARAM_FROM", 1)
        return PendingIntent.getActivity(
            application,
            randomRequestCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Request codes run from 0 to 999. Intents get separate PendingIntents unless their codes
     * match, in which case FLAG_UPDATE_CURRENT replaces the extras of the earlier one.
     */
    private fun randomRequestCode() = (Math.random() * 1000.0).toInt()

    /**
     * Builds an implicit broadcast whose action is the package name plus _only_noti_delete. It is
     * fired when the notification is dismissed and carries the notification's id as the "id"
     * extra.
     */
    private fun createDeleteIntent(id: Int): PendingIntent {
        val application = BaseApp.getInstance().context
        val deleteIntent = Intent()
        deleteIntent.action = BaseApp.getInstance().context.packageName + "_only_noti_delete"
        deleteIntent.putExtra("id", id)
        return PendingIntent.getBroadcast(
            application,
            randomRequestCode(),
            deleteIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
