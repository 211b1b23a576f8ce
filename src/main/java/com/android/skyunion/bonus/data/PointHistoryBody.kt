package com.android.skyunion.bonus.data

/**
 * 积分获得的历史记录，分页返回。
 * page: 页码
 * last_id: taskRecord 获得的最后一个的id，默认为 0
 * size: 每页获取的条数
 */
data class PointHistoryBody (
    var page: Int,
    var last_id: Long = 0,
    var size: Int
)
