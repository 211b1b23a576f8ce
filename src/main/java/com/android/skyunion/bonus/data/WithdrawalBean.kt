/*
 * Withdrawal state with two integer counters and a long next_ready_time.
 */
package com.android.skyunion.bonus.data

data class WithdrawalBean(
  var date: String?,
  var amount: String?,
  var limit: Int,
  var finish: Int,
  var next_ready_time: Long
)
