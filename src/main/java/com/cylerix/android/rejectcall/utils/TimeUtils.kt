/*
 * Converts epoch milliseconds to a Date and formats it as date or 24-hour time text.
 */
package com.cylerix.android.rejectcall.utils

import java.text.SimpleDateFormat
import java.util.Date

fun Long.toDate(): Date? = Date(this)

fun Date?.formatDate(): String? = SimpleDateFormat("yyyy-MM-dd").format(this)

fun Date?.formatTime(): String? = SimpleDateFormat("HH:mm").format(this)
