package com.android.skyunion.bonus.data

/**
 * 加积分任务的历史记录
 */
data class TaskRecord (
    var id: String,
    var type: String,
    var date: String?,
    var count: Int
)
