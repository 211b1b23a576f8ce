package com.android.skyunion.bonus.data.db

/**
 * One row of the withdrawal history (/point/withdrawal/history): points deducted, cash amount and review status
 * (0, 1, 4 pending; 2, 6 failed; 5 paid).
 */
data class CashHistoryRecord(
    var id: Long? = null,
    var date: String? = null,
    var deduct_point: Long? = null,
    var amount: String? = null,
    var status: Int? = null
)
