/*
 * Wraps a single earning_id value, which defaults to 0 when omitted.
 */
package com.android.skyunion.bonus.data

data class EarningId (
    var earning_id: Long = 0

)
