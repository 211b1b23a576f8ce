/*
 * Holds usage figures for a report: times as Long and counts as Int, all starting at zero.
 */
package com.cylerix.android.keepsafe.data

class UseReportContentData {
    var usageTime = 0L
    var launchTime = 0L
    var lastUsedTime = 0L
    var foregroundTime = 0L
    var backgroundTime = 0L
    var launchCount = 0
    var installTime = 0L
    var uninstallTime = 0L
    var clickCount = 0
    var scanCount = 0
    val cleanCount = 0
    var shareCount = 0
    var deleteCount = 0
    var errorCount = 0
}
