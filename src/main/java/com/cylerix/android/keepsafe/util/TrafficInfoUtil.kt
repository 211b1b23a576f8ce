package com.cylerix.android.keepsafe.util

import android.net.TrafficStats

/** Traffic counters of the kernel (since boot), used where NetworkStatsManager is not available. */
object TrafficInfoUtil {
    @JvmStatic
    fun getUidTotalBytes(uid: Int): Long {
        val rx = TrafficStats.getUidRxBytes(uid)
        val tx = TrafficStats.getUidTxBytes(uid)
        return (if (rx > 0) rx else 0L) + (if (tx > 0) tx else 0L)
    }

    @JvmStatic
    fun getTotalBytes(): Long {
        val rx = TrafficStats.getTotalRxBytes()
        val tx = TrafficStats.getTotalTxBytes()
        return (if (rx > 0) rx else 0L) + (if (tx > 0) tx else 0L)
    }
}
