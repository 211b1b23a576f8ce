/*
 * Groups a nullable date string with current, today and tomorrow timestamps.
 */
package com.android.skyunion.bonus.data

/**
 * Only _clientCurrTimestamp defaults to 0; every other field must be passed.
 */
data class Datetime (
    var date: String?,
    var curr_timestamp: Long,
    var today_timestamp: Long,
    var tomorrow_timestamp: Long,
    var _clientCurrTimestamp: Long = 0,
    var _clientTomorrowTimestamp: Long
)
