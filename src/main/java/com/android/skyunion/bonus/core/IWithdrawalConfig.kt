/*
 * Declares the point and cash withdrawal limits supplied through BonusCenter.setWithdrawalConfig.
 */
package com.android.skyunion.bonus.core

/**
 * 提现信息配置
 */
interface IWithdrawalConfig {

    fun getMinPoints(): Int

    fun getMaxPoints(): Int

    fun getPointsPerCash(): Int

    fun getCashLimit(): Int
}
