/*
 * Defines two integer status codes: zero is normal, one is forbidden.
 */
package com.android.skyunion.bonus.data

const val STATUS_NORMAL = 0
const val STATUS_FORBIDEN = 1
