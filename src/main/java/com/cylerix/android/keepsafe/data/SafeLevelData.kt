/*
 * One level entry: a type, a checked flag defaulting true, and a sort value.
 */
package com.cylerix.android.keepsafe.data

data class SafeLevelData constructor(
    val type: Int = 0,
    var isChecked: Boolean = true,
    val sort: Int = 0
)
