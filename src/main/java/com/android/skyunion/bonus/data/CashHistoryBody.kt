/*
 * Holds page, size and a last_id that defaults to zero.
 */
package com.android.skyunion.bonus.data

data class CashHistoryBody(
    var page: Int,
    var last_id: Long = 0,
    var size: Int
)
