package com.android.skyunion.bonus.data.db

/** One row of the points history (/point/earning/history): when, which task type code, how many points. */
data class PointHistoryRecord(
    var id: Long? = null,
    var date: String? = null,
    var type: Int? = null,
    var amount: Number? = null
)
