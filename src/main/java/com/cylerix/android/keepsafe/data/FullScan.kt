/*
 * A data class with one private Int, defaulting to zero, that equality compares.
 */
package com.cylerix.android.keepsafe.data

data class FullScan(private val name: Int = 0)
