package com.android.skyunion.bonus.data

/**
 * 发送给服务器的兑换实体
 */
data class Exchange (
    var point: Long,
    var amount: Int
)
