/*
 * Holds one non-null paypal_email string, which must always be supplied.
 */
package com.android.skyunion.bonus.data

data class EmailBody (
    var paypal_email: String
)
