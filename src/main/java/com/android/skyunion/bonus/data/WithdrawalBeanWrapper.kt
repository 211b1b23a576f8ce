/*
 * Pairs withdrawal details with the user account; either part may be null.
 */
package com.android.skyunion.bonus.data

data class WithdrawalBeanWrapper(
  var withdrawal: WithdrawalBean?,
  var user: User?
)
