/*
 * Computes a device safety score from four stored settings and permission checks, each worth 30
 * points, for a range of 0 to 120, and turns it into a low, middle or high level string.
 * getSafeScore returns the raw number. getSafeLevelText repeats the same four checks inline rather
 * than calling getSafeScore, so a change to one scoring rule must be made in both methods to keep
 * the number and the label in agreement. Every call reads SPHelper and the permission state
 * afresh; nothing is cached.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper

class SafeLevelUtils {
    companion object {
        /**
         * 以0～120评分，对应了低安全、中安全和高安全这几个等级
         * 0～30=低安全
         * 31～90=中安全
         * 91～120=高安全
         */
        fun getSafeScore(): Int {
            var score = 0
            // The notification points need both the notification listener permission and the
            // stored switch being on; either one alone adds nothing.
            if ((PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE") && SPHelper.getInstance().getBoolean("notification_clean_switch_on", false))) {
                score += 30
            }
            var state = SPHelper.getInstance().getBoolean("background_auto_start_is_allowed", false)
            // If the device needs no auto-start permission, the 30 points are given
            // unconditionally; otherwise they depend on the stored flag.
            if (CleanPermissionHelper.needAutoStartPermission()) {
                //允许启动状态
                if (state) {
                    score += 30
                }
            } else {
                score += 30
            }

            state = SPHelper.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)
            // The flag is inverted here: points are given when FILE_DOWNLOAD_NO_LONGER_REMAIN is
            // false or was never stored.
            if (!state) {
                score += 30
            }

            val mPassWordModel = SPHelper.getInstance().getObject("sp_gesture_lock", PassWordModel::class.java)
            // Any stored gesture lock object earns the points, whatever its contents.
            if (mPassWordModel != null) {
                score += 30
            }
            return score
        }

        /**
         * 以0～120评分，对应了低安全、中安全和高安全这几个等级
         * 0～30=低安全
         * 31～90=中安全
         * 91～120=高安全
         */
        fun getSafeLevelText(context: Context): String {
            var score = 0
            if ((PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE") && SPHelper.getInstance().getBoolean("notification_clean_switch_on", false))) {
                score += 30
            }
            var state = SPHelper.getInstance().getBoolean("background_auto_start_is_allowed", false)
            if (CleanPermissionHelper.needAutoStartPermission()) {
                //允许启动状态
                if (state) {
                    score += 30
                }
            } else {
                score += 30
            }

            state = SPHelper.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)
            if (!state) {
                score += 30
            }

            val mPassWordModel = SPHelper.getInstance().getObject("sp_gesture_lock", PassWordModel::class.java)
            if (mPassWordModel != null) {
                score += 30
            }
            var levelText = context.getString(R.string.safelevel_txt_low)
            // Scores are multiples of 30, so for example notification off, auto-start not needed,
            // download flag unset and no gesture lock gives 60, which is middle; the else branch
            // only matters if a rule's weight changes.
            levelText = when (score) {
                in 0..30 -> context.getString(R.string.safelevel_txt_low)
                in 31..90 -> context.getString(R.string.safelevel_txt_middle)
                in 91..120 -> context.getString(R.string.safelevel_txt_high)
                else -> context.getString(R.string.safelevel_txt_low)
            }
            return levelText
        }
    }
}
