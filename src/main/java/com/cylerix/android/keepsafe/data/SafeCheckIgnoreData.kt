/*
 * Builds the list of security checks the user chose to ignore, as Security rows. Each check keeps
 * an ignore time in SPHelper under its own key, and a nonzero time means ignored. resetIgnoreTime
 * writes zero, so that check drops out of the next getIgnoredSecurities call. countIgnored just
 * counts the rows built.
 */
package com.cylerix.android.keepsafe.data

import android.content.Context
import android.provider.Settings
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.util.CheckOutAppsUtils
import com.cylerix.android.keepsafe.util.RootUtil
import com.cylerix.android.keepsafe.util.hasBackgroundPopupPermission
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.SPHelper

class SafeCheckIgnoreData {

    companion object {

        /**
         * Counts Security rows, not apps, so an apps row holding several apps counts as one.
         */
        fun countIgnored(context: Context): Int {
            val securities = getIgnoredSecurities(context)
            return securities.size
        }

        private var defaultIgnore = 1

        /**
         * Zero is the value getIgnoredSecurities reads as not ignored, so for any key it reads,
         * the check stops appearing.
         */
        fun resetIgnoreTime(type: String) {
            SPHelper.getInstance().putLong(type, 0L)
        }

        /**
         * Rows are added in a fixed order: time, virus, root, adb, background, apps,
         * accessibility. Each row appears at most once.
         */
        fun getIgnoredSecurities(context: Context, flags: Int = 0): List<Security> {
            val securities = mutableListOf<Security>()
            val time = SPHelper.getInstance().getLong("time_ignore_time", 0L)
            if (time != 0L) {
                securities.add(Security(-1, 1))
            }
            val printTime = SPHelper.getInstance().getLong("VIRUS_ignore_time", 0L)
            if (printTime != 0L) {
                securities.add(Security(10001, 5, Constants.virusApps))
            }
            // Root, adb and background rows need a nonzero time and the condition still present
            // now; if the condition is gone, the row is hidden and the stored time stays
            // untouched.
            if (RootUtil.isRooted()) {
                val rootTime = SPHelper.getInstance().getLong("root_ignore_time", 0L)
                if (rootTime != 0L) {
                    securities.add(Security(0, 2))
                }
            }
            if (DeviceUtils.isAdbEnabled()) {
                val debugTime = SPHelper.getInstance().getLong("adb_ignore_time", 0L)
                if (debugTime != 0L) {
                    securities.add(Security(1, 3))
                }
            }
            if (DeviceUtils.isBackgroundLimitedRom() || DeviceUtils.isBackgroundLimitedVendor()) {
                if (!hasBackgroundPopupPermission(context)) {
                    val backgroundTime = SPHelper.getInstance().getLong("BACKGROUND_ignore_time", 0L)
                    if (backgroundTime != 0L) {
                        securities.add(Security(10003, 4))
                    }
                }
            }
            val appsTime = SPHelper.getInstance().getLong("APP_IGNORE_TIME", 0L)
            if (appsTime != 0L) {
                val list = AppInstallReceiver.getNonSystemApps()
                // Apps whose from field is com.android.vending are left out, and if none remain,
                // no row is added even though the time is set.
                val filterList = list.filter { it.from != "com.android.vending" }
                if (filterList.isNotEmpty()) {
                    securities.add(Security(10, 5, filterList))
                }
            }
            //辅助功能
            val accessibilityTime = SPHelper.getInstance().getLong("ACCESS_IGNORE_TIME", 0L)
            if (accessibilityTime != 0L) {
                // The setting is a colon-separated list of component names; e.g.
                // "a.b/.S:c.d/c.d.T" gives packages a.b and c.d, the part before each slash. A
                // package with two services is listed twice.
                val str = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                if (!str.isNullOrEmpty()) {
                    val packNames = arrayListOf<String>()
                    str.split(":").forEach {
                        val list = it.split("/")
                        packNames.add(list[0])
                    }
                    if (packNames.isNotEmpty()) {
                        val tempList = mutableListOf<AppInfo>()
                        for (packName in packNames) {
                            // Whitelisted packages are skipped, and the row is added only if some
                            // other package remains.
                            if (!CheckOutAppsUtils.isWhitelisted(packName)) {
                                tempList.add(AppInstallReceiver.getAppInfo(packName))
                            }
                        }
                        if (tempList.size > 0) {
                            securities.add(Security(9, 4, tempList))
                        }
                    }
                }
            }
            return securities
        }
    }

}
