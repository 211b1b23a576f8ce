package com.cylerix.android.keepsafe.data

/** Cache bytes cleaned for one app today; the daily usage report keeps a JSON list of these. */
class AppCleanData {
    var packageName: String? = null
    var name: String? = null
    var size: Long = 0L
}
