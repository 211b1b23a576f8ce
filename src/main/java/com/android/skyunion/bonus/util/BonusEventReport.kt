/*
 * Callback contract through which bonus code reports event codes and the status, finish and error
 * of each task type.
 */
package com.android.skyunion.bonus.util

interface BonusEventReport{

    fun eventReport(code: Int, message: String? =null)

    fun reportStatus(type: String, isChecked:Boolean, isReward:Boolean)

    fun reportFinish(type: String, isChecked:Boolean, isReward:Boolean)

    fun reportError(type: String)
}
