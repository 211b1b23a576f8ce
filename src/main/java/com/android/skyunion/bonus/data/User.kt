/*
 * User account fields, nested in both task and withdrawal payloads.
 */
package com.android.skyunion.bonus.data

data class User(
  var balance: Long,
  var paypal_email: String?,
  var exchange_amount: String?,
  var status: Int
)
