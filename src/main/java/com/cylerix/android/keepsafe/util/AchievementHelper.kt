/*
 * Keeps two running counters in SPHelper preferences, under SP_USE_TIMES and SP_SHOW_TIMES, each
 * raised by one with a read followed by a write; isEnabled always reports false.
 */
package com.cylerix.android.keepsafe.util

import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper

/**
 * @Description 成就法则
 */
class AchievementHelper {
    companion object {
        fun addUseTimes() {
            L.debug(TAG, "addUseTimes")
            // A missing key reads as 0, so the first call stores 1.
            val useTime = SPHelper.getInstance().getInt(SP_USE_TIMES, 0)
            SPHelper.getInstance().putInt(SP_USE_TIMES, useTime + 1)
        }

        fun addShowTimes() {
            SPHelper.getInstance().putInt(SP_SHOW_TIMES, SPHelper.getInstance().getInt(SP_SHOW_TIMES, 0) + 1)
        }

        fun isEnabled(): Boolean = false
        private const val TAG: String = "AchievementHelper"
        const val SP_SHOW_TIMES: String = "SHOW_TIMES"
        const val SP_USE_TIMES: String = "USE_TIMES"
    }
}
