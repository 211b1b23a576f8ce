/*
 * Holds one daily task's points, limit, continuous-day counts, cooldown and next ready time. The
 * type, earning_id and underscored client-side extras have defaults, so callers need not supply
 * them.
 */
package com.android.skyunion.bonus.data

data class DailyTask(
        var id: Long,
        var type: String = "",
        var type_value: Int,
        var method: Int,
        var point: Int,
        var factor: Float,
        var max_continuous_day: Int,
        var curr_continuous_day: Int,
        var limit: Int,
        var finish: Int,
        val period: Int,
        var cooldown: Long,
        var order_num: Int,
        var next_ready_time: Long,
        var earning_id: Long? = 0,

        // 扩展参数
        var _clientFinishTime: Long = 0,
        var _showDailyTitle: Boolean = false,
        var _showBottomSpace: Boolean = false
)
