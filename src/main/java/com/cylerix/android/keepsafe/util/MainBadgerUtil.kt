/*
 * Works out the badge numbers for the home features: wifi, memory, CPU, battery and notifications,
 * where 0 means no badge. The memory and CPU thresholds come from the Config object stored under
 * "config". The battery badge uses a saved show time so that it reappears only after a set number
 * of hours. The notification DAO helper is created on first use and kept.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.net.wifi.WifiConfiguration
import com.cylerix.android.keepsafe.data.AccelerateManager
import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper
import com.cylerix.android.keepsafe.data.net.model.Config
import com.skyunion.android.base.utils.ObjectUtils
import com.skyunion.android.base.utils.SPHelper

class MainBadgerUtil {
    companion object {
        /**
         * Created on the first getNotificationCount call and then reused.
         */
        private var notificationDaoHelper: NotificationDaoHelper? = null

        /**
         * 获取wifi角标
         */
        fun getWifiBadgeCount(context: Context): Int {
            val wifiAdmin = WifiAdmin(context)
            // Wifi turned off means no badge.
            if (!wifiAdmin.isWifiEnabled()) {
                return 0
            } else {
                val connectionInfo = wifiAdmin.getConnectionInfo()
                // True when the current connection reports a non-empty BSSID.
                val diffInfo = ObjectUtils.isNotEmpty(connectionInfo?.bssid)
                val ssid = wifiAdmin.getSsid()!!
                val tempConfig: WifiConfiguration? = wifiAdmin.getWifiConfiguration(ssid)
                val isWifiConnected = if (tempConfig != null) {
                    val wifiCipher: Int = WifiAdmin.getSecurityType(tempConfig)
                    // Security type 1 counts as unencrypted. On devices matched by
                    // isSamsungGalaxyJ the result is inverted.
                    val encrypt = 1 != wifiCipher
                    if (isSamsungGalaxyJ()) {
                        !encrypt
                    } else {
                        encrypt
                    }
                } else {
                    // With no saved configuration for this SSID, the check counts as passed.
                    true
                }

                // Shows 1 unless both a BSSID is present and the check passed.
                return if (diffInfo && isWifiConnected) {
                    0
                } else {
                    1
                }
            }

        }

        /**
         * 获取内存角标值
         */
        fun getMemoryBadgeCount(): Int {
            val config: Config? = SPHelper.getInstance().getObject("config",
                Config::class.java)
            // Defaults to 80 percent when the config or the field is missing.
            val threshold = config?.memory_alarm_threshold?.toInt() ?: 80

            // With no stored config the badge is always 0, even though a default threshold was
            // computed.
            config?.run {
                var memoryUsedPercent = CleanUtils.getInstance().getMemoryUsedPercent(false)
                if (memoryUsedPercent >= threshold && AccelerateManager.isAccelerateAvailable()) {
                    // The badge shows the memory percentage itself. For example, 85 with threshold
                    // 80 and accelerate available gives 85.
                    return memoryUsedPercent
                }
            }
            return 0
        }

        /**
         * 获取CPU角标值
         */
        fun getCpuBadgeCount(ctx: Context): Int {
            val cupTemperature = PhoneStatusManager.temperature

            val config: Config? = SPHelper.getInstance().getObject("config",
                Config::class.java)
            // Defaults to 40 degrees. For example, 45 degrees with cool-down available gives a
            // badge of 45.
            val alarmThreshold = config?.cpu_temperture_alarm_threshold?.toInt() ?: 40

            return if (AccelerateManager.isCoolDownAvailable() && cupTemperature >= alarmThreshold) {
                cupTemperature
            } else {
                0
            }

        }

        /**
         * 电池
         */
        fun getBatteryBadgeCount(): Int {
            // Shows the interval itself when it is at or below the rule value and the minimum gap
            // since the last display has passed.
            return if (PhoneStatusManager.interval <= getBatteryUseAlarmRule3()
                    .value
                && isBatteryShowDue()
            ) {
                PhoneStatusManager.interval
            } else {
                0
            }

        }

        /**
         * 电池 上一次电池角标显示的时间
         */
        fun getLastBatteryShowTime(): Long {
            return SPHelper.getInstance().getLong("LAT_BATTERY_SHOW_TIME",
                0L)
        }

        /**
         * 电池 记录角标显示的时间
         */
        fun recordBatteryShowTime() {
            // The time is saved only under the same conditions that show the badge, which starts
            // the next waiting period.
            if (isBatteryShowDue() && PhoneStatusManager.interval <= getBatteryUseAlarmRule3()
                    .value
            ) {
                SPHelper.getInstance().putLong("LAT_BATTERY_SHOW_TIME", System.currentTimeMillis())
            }
        }

        /**
         * 电池 判断角标是否超出差值
         * @return true：时间间隔超过规定间隔 ,false:时间间隔没超过规定间隔
         */
        fun isBatteryShowDue(): Boolean {
            // The rule's min is read as hours. For example, with min 2 the badge is due again
            // 7,200,000 ms after the last show, and right away if it was never shown.
            return if (getLastBatteryShowTime() + getBatteryUseAlarmRule3().min * 60 * 60 * 1000 < System.currentTimeMillis()) {
                true
            } else {
                false
            }

        }

        fun getNotificationCount(): Int {
            if (notificationDaoHelper == null) {
                notificationDaoHelper = NotificationDaoHelper()
            }
            // A missing count becomes 0, and the count is narrowed to Int.
            return notificationDaoHelper?.queryCount()?.toInt() ?: 0
        }
    }
}
