package com.cylerix.android.keepsafe.util

import java.util.Locale

/**
 * Name of a subscription's billing period, from the plan's period code: the store's ISO-8601 form
 * ("P1W", "P1M", "P3M", "P6M", "P1Y") or a plain word ("week", "month", "quarter", "half_year",
 * "year"). An unknown or missing code reads as a month.
 */
fun String?.getPeriodRes(): Int {
    val code = (this ?: "").trim().uppercase(Locale.US)
    val iso = Regex("^P(\\d+)([WMY])$").find(code)
    val months = if (iso != null) {
        val n = iso.groupValues[1].toInt()
        when (iso.groupValues[2]) {
            "W" -> 0
            "Y" -> n * 12
            else -> n
        }
    } else when (code) {
        "WEEK", "WEEKLY" -> 0
        "QUARTER", "QUARTERLY" -> 3
        "HALF_YEAR", "HALFYEAR" -> 6
        "YEAR", "YEARLY", "ANNUAL" -> 12
        else -> 1
    }
    return UtilRes.periodRes(months)
}
