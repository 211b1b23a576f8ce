package com.cylerix.android.keepsafe.widget

import java.io.Serializable

/** One row of the daily clean report: an app and the bytes of cache it holds or had cleaned today. */
class UseReportData(var packageName: String = "", var appName: String? = null, var value: Long = 0L) : Serializable
