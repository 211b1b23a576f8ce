/*
 * A cached finish record for one task type, stored by BonusSp.
 */
package com.android.skyunion.bonus.data

data class CacheFinishTask(
    var type: String,
    var pendingCount: Int,
    var date: String?,
    var finishTime: Long
)
