/*
 * Tracks available, max and obtained point counts, each defaulting to 0.
 */
package com.android.skyunion.bonus.data

data class Point (
    var available_point: Long = 0,
    var max_point: Long = 0,
    var obtained_point: Long = 0
)
