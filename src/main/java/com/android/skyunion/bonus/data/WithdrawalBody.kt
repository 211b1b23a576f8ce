/*
 * Carries one non-null integer point value, with no nullable fields.
 */
package com.android.skyunion.bonus.data

data class WithdrawalBody(var point:Int)
