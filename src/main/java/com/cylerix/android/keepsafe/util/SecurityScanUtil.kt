/*
 * Builds a fresh list of current device risks: root, USB debugging, an unrecognised or open Wi-Fi
 * network, and the battery charge state. Each check adds a Security entry unless the user
 * dismissed that risk earlier today, which is stored as a timestamp under a per-risk ignore-time
 * key. DateUtils.isToday on that timestamp makes a dismissal expire at the next calendar day.
 * Callers must run scan before reading risks, and every scan replaces the previous list.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.text.format.DateUtils
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.service.KeepLiveService
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.ObjectUtils
import com.skyunion.android.base.utils.SPHelper

/**
 * security scan
 *
 */
class SecurityScanUtil {
    /**
     * Null until the first scan; readable by callers but only written inside this class.
     */
    var risks: ArrayList<Security>? = null
        private set

    fun scan(context: Context) {
        risks = ArrayList()
        //root风险判断
        if (RootUtil.isRooted()) {
            val rootTime = SPHelper.getInstance().getLong("root_ignore_time", 0L)
            // The default of 0 is the epoch and never today, so a risk that was never dismissed is
            // always reported.
            if (!DateUtils.isToday(rootTime)) {
                risks?.add(Security(0, 1))
            }
        }
        //usb调试判断
        if (DeviceUtils.isAdbEnabled()) {
            val adbTime = SPHelper.getInstance().getLong("adb_ignore_time", 0L)
            if (!DateUtils.isToday(adbTime)) {
                risks?.add(Security(1, 2))
            }
        }

        val admin = WifiAdmin(context)
        //判断当且是否是wifi状态
        if (admin.isWifiConnected()) {
            //判断wifi网络的安全或者不安全
            val safeWifiSSID = SPHelper.getInstance().getString("safe_wifi_name", "")
            // The network counts as a risk when no safe SSID has been saved or the connected SSID
            // differs from the saved one.
            if (ObjectUtils.isEmpty(safeWifiSSID) || safeWifiSSID != admin.getSsid()) {
                val wifiSafeTime = SPHelper.getInstance().getLong("wifi_safe_ignore_time", 0L)
                if (!DateUtils.isToday(wifiSafeTime)) {
                    risks?.add(Security(2))
                }
            }

            //判断wifi网络的加密状态
            var isEncryptedForced = true
            // If no configuration is found for the SSID, isEncryptedForced stays true and no
            // password risk is added.
            val configuration = admin.getWifiConfiguration(admin.getSsid())
            if (configuration != null) {
                // Any security type other than 1 counts as encrypted; on devices matched by
                // isSamsungGalaxyJ that result is inverted.
                isEncryptedForced = 1 != WifiAdmin.getSecurityType(configuration)
                if (isSamsungGalaxyJ()) {
                    isEncryptedForced = !isEncryptedForced
                }
            }


            if (!isEncryptedForced) {
                val wifiPwdTime = SPHelper.getInstance().getLong("wifi_pwd_ignore_time", 0L)
                if (!DateUtils.isToday(wifiPwdTime)) {
                    risks?.add(Security(3))
                }
            }

            //电池充电判断
            checkBatteryRisk()
        } else {
            // Without a Wi-Fi connection the Wi-Fi safety risk is still reported unless it was
            // dismissed today, and the encryption check is skipped.
            val wifiSafeTime = SPHelper.getInstance().getLong("wifi_safe_ignore_time", 0L)
            if (!DateUtils.isToday(wifiSafeTime)) {
                risks?.add(Security(2))
            }
            //电池充电判断
            checkBatteryRisk()
        }
    }

    /**
     * A battery risk is added only when KeepLiveService reports full charge; a null report adds
     * nothing.
     */
    private fun checkBatteryRisk() {
        //电池充电判断
        val isCharging = KeepLiveService.getCompanionFullyCharged()
        if (isCharging != null) {
            if (isCharging) {
                val batteryTime = SPHelper.getInstance().getLong("battery_ignore_time", 0L)
                if (!DateUtils.isToday(batteryTime)) {
                    risks?.add(Security(4))
                }
            }
            risks?.size
        }
    }
}
