/*
 * Counts two kinds of risk for the security scan: enabled accessibility services whose package is
 * not whitelisted, and non-system apps whose recorded installer is not the Play Store. Both counts
 * read the current state on every call.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.provider.Settings
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver

class SecurityScanUtils {
    companion object {
        /**
         * 获取“不安全的无障碍服务”中危急应用的数量
         */
        fun getUnsafeAccessibilityCount(context: Context): Int {
            var count = 0
            val enabledServices = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            if (enabledServices?.isNotEmpty() == true) {
                // The setting holds colon-separated component names of the form package/class, so
                // "a.b/.Svc:c.d/.X" yields a.b and c.d; a package with two enabled services is
                // counted twice.
                val services = enabledServices.split(":")
                val packageNames = ArrayList<String>()
                for (service in services) {
                    packageNames.add(service.split("/").first())
                }
                if (packageNames.isNotEmpty()) {
                    for (col in packageNames) {
                        if (!CheckOutAppsUtils.isWhitelisted(col)) {
                            count++
                        }
                    }
                }
            }
            return count
        }

        /**
         * 获取“非商店安装风险应用”的数量
         */
        fun getNonStoreAppCount(): Int {
            val allApps = AppInstallReceiver.getNonSystemApps()
            val nonStoreApps = ArrayList<AppInfo>()
            for (app in allApps) {
                // Any installer value other than the Play Store package makes the app count.
                if (app.from != "com.android.vending") {
                    nonStoreApps += app
                }
            }
            return nonStoreApps.size
        }
    }
}
