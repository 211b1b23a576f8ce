/*
 * Formats the device's UTC offset and the last-used label for app reports.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import com.android.skyunion.bonus.R
import com.skyunion.android.base.utils.TimeUtil
import java.util.Calendar
import java.util.Locale

class CleanTimeUtil {
    companion object {
        fun getTimeZoneOffset(): String {
            val calendar = Calendar.getInstance(Locale.getDefault())
            // Whole hours, truncated: UTC+5:30 gives "+5", UTC-3 gives "-3" and UTC gives "0".
            val zoneOffset = calendar.get(Calendar.ZONE_OFFSET) / (60 * 60 * 1000)
            val dstOffset = calendar.get(Calendar.DST_OFFSET) / (60 * 60 * 1000)
            val offset = zoneOffset + dstOffset
            return if (offset > 0) {
                "+$offset"
            } else "$offset"
        }

        /**
         * Only a timestamp from today gets the last-used label followed by its formatted time; any
         * other day gets the plain used label.
         */
        fun getLastUsedText(context: Context, timeStamp: Long): String {
            val isToday = DateUtil.isToday(timeStamp)
            if (isToday) {
                return context.getString(R.string.ApplicationReport_LastUsed) + TimeUtil.formatTime(timeStamp)
            }
            return context.getString(R.string.ApplicationReport_Used)
        }

    }
}
