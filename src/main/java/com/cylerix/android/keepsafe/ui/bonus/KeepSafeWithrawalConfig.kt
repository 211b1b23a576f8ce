/*
 * Supplies withdrawal limits to the bonus library from getConfig(). Each getter returns one config
 * field converted with toInt, or 0 when that field is null; for example, getMinPoints reads
 * withdrawal_flow_duration_day.
 */
package com.cylerix.android.keepsafe.ui.bonus

import com.android.skyunion.bonus.core.IWithdrawalConfig
import com.cylerix.android.keepsafe.util.getConfig

class KeepSafeWithrawalConfig : IWithdrawalConfig {
    override fun getMinPoints(): Int {
        return getConfig().withdrawal_flow_duration_day?.toInt() ?: 0
    }

    override fun getMaxPoints(): Int {
        return getConfig().withdrawal_amount_lower_limit?.toInt() ?: 0
    }

    override fun getPointsPerCash(): Int {
        return getConfig().withdrawal_monthly_limit?.toInt() ?: 0
    }

    override fun getCashLimit(): Int {
        return getConfig().withdrawal_daily_limit?.toInt() ?: 0
    }
}
