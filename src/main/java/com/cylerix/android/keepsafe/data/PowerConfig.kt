/*
 * An immutable pair of Ints, value and min, with data-class equality and copy.
 */
package com.cylerix.android.keepsafe.data

data class PowerConfig(
    val value: Int,
    val min: Int
)
