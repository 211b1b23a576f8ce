/*
 * Compares timestamps by calendar day in the default time zone and formats them as relative dates.
 * Every method builds fresh Calendar instances, so calls share no state. getInstallDays counts
 * days from the first-install time stored by SPHelper.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import com.android.skyunion.bonus.R
import com.skyunion.android.base.utils.SPHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateUtil {

    companion object {
        /**
         * 今天：显示“今天”
         * 昨天：显示“昨天”
         * 本年内：用月日表示
         * 本年外：用年月日表示
         */
        fun formatRelativeDate(context: Context, timeStamp: Long): String {
            // The yesterday test also covers the year boundary: when now is January 1, a timestamp
            // on the last day of the previous year matches (day 365 or 366 by its own calendar).
            // Other dates in this year print as MM-dd and older ones as yyyy-MM-dd.
            val cal = Calendar.getInstance()
            val calNow = Calendar.getInstance()
            cal.timeInMillis = timeStamp
            calNow.timeInMillis = System.currentTimeMillis()
            val year = cal[Calendar.YEAR]
            val day = cal[Calendar.DAY_OF_YEAR]
            val nowYear = calNow[Calendar.YEAR]
            val nowDay = calNow[Calendar.DAY_OF_YEAR]
            return if (year == nowYear && day == nowDay) {
                context.getString(R.string.Today)
            } else if (year == nowYear && day == nowDay - 1 ||
                year == nowYear - 1 && nowDay == 1 && day == cal.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                context.getString(R.string.Yesterday)
            } else if (year == nowYear) {
                SimpleDateFormat("MM-dd").format(Date(timeStamp))
            } else {
                SimpleDateFormat("yyyy-MM-dd").format(Date(timeStamp))
            }
        }

        fun isToday(timeStamp: Long): Boolean {
            val cal = Calendar.getInstance()
            val calNow = Calendar.getInstance()
            cal.timeInMillis = timeStamp
            calNow.timeInMillis = System.currentTimeMillis()
            val year = cal[Calendar.YEAR]
            val nowYear = calNow[Calendar.YEAR]
            val day = cal[Calendar.DAY_OF_YEAR]
            val nowDay = calNow[Calendar.DAY_OF_YEAR]
            return year == nowYear && day == nowDay
        }

        fun getInstallDays(): Int {
            // With no stored install time the current time is used, so the result is 1.
            val installTime = SPHelper.getInstance().getLong("first_install_time_key", System.currentTimeMillis())
            val now = Calendar.getInstance()
            now.time = Date()
            // Measuring to 23:59:59 today makes the current day count: an install yesterday at
            // 10:00 gives 1 day 13 hours, truncated to 1, plus 1 = 2.
            now[Calendar.HOUR_OF_DAY] = 23
            now[Calendar.MINUTE] = 59
            now[Calendar.SECOND] = 59
            val time = now.timeInMillis
            val days = (time - installTime) / (1000 * 60 * 60 * 24)
            return (days + 1).toInt()
        }

        /**
         * Compares year and day of year in the default time zone, so 23:59 and 00:01 on adjacent
         * dates are different days.
         */
        fun isSameDay(timeA: Long, timeB: Long): Boolean {
            val calA = Calendar.getInstance()
            val calB = Calendar.getInstance()
            calA.timeInMillis = timeA
            calB.timeInMillis = timeB
            val yearA = calA[Calendar.YEAR]
            val yearB = calB[Calendar.YEAR]
            val dayA = calA[Calendar.DAY_OF_YEAR]
            val dayB = calB[Calendar.DAY_OF_YEAR]
            return yearA == yearB && dayA == dayB
        }
    }
}
