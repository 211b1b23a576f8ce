/*
 * Measures how many bytes each installed app, or the whole device, has sent and received since the
 * start of today or of the current month. From Android M on it sums NetworkStatsManager summaries
 * for the chosen network type; on older versions it falls back to TrafficInfoUtil totals.
 * scanFlowApps goes through every installed package, skips system apps, asks getUidTrafficBytes
 * for each app's uid and hands the per-app list and the overall total to the callback.
 */
package com.cylerix.android.keepsafe.util

import android.annotation.SuppressLint
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Build
import android.os.RemoteException
import com.cylerix.android.keepsafe.data.FlowAppInfo
import com.skyunion.android.base.BaseApp
import java.util.Calendar

/**
 * Adds rx and tx bytes of every summary bucket whose uid matches. A null networkType means mobile
 * data, and isMonthly must be exactly true to count from the month start; null or false counts
 * from midnight today.
 */
@SuppressLint("MissingPermission")
fun getUidTrafficBytes(
    context: Context,
    networkType: Int?,
    uid: Int,
    isMonthly: Boolean?
): Long {
    var totalBytes: Long = 0
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val manager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
        val bucket: NetworkStats.Bucket = NetworkStats.Bucket()
        try {
            val nwType = networkType ?: ConnectivityManager.TYPE_MOBILE
            val stats = manager.querySummary(nwType, null,
                if (isMonthly == true) getMonthStartMillis() else getTodayStartMillis(),
                System.currentTimeMillis())
            try {
            do {
                stats.getNextBucket(bucket)
                // Only buckets for this uid that pass isBucketCalculated are counted, so other
                // apps' traffic in the same summary is skipped.
                if (uid == bucket.uid && isBucketCalculated(bucket)) {
                    totalBytes += bucket.rxBytes + bucket.txBytes
                }
            } while (stats.hasNextBucket())
            } finally {
                // Closing in finally releases the NetworkStats even if reading a bucket throws.
                stats.close()
            }
        } catch (e: RemoteException) {
            // A RemoteException is only printed, so the caller gets whatever was summed before the
            // failure, which is 0 if the query itself failed.
            e.printStackTrace()
        }
    } else {
        totalBytes = TrafficInfoUtil.getUidTotalBytes(uid)
    }
    return totalBytes
}

/**
 * Before Android P every bucket counts. From P on, only traffic sent while that network was the
 * default one is counted.
 */
fun isBucketCalculated(bucket: NetworkStats.Bucket): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        return true
    }
    return bucket.defaultNetworkStatus == NetworkStats.Bucket.DEFAULT_NETWORK_YES
}

fun getTodayStartMillis(): Long {
    val todayCalendar = Calendar.getInstance()
    // Sets the hour, minute and second to zero on today's date. Milliseconds keep their current
    // value, so 14:35:20.123 becomes 00:00:00.123 of the same day.
    todayCalendar[todayCalendar[Calendar.YEAR], todayCalendar[Calendar.MONTH], todayCalendar[Calendar.DATE], 0, 0] =
        0
    return todayCalendar.timeInMillis
}

fun getMonthStartMillis(): Long {
    val todayCalendar = Calendar.getInstance()
    todayCalendar[todayCalendar[Calendar.YEAR], todayCalendar[Calendar.MONTH], todayCalendar[Calendar.DATE], 0, 0] =
        0
    // After moving to midnight, the day becomes the month's smallest day (1), giving the first day
    // of the month.
    todayCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.getActualMinimum(Calendar.DAY_OF_MONTH))
    return todayCalendar.timeInMillis
}

/**
 * Unlike getUidTrafficBytes, this sums the whole device for the given network type, and a
 * RemoteException reaches the caller instead of being caught.
 */
@Throws(RemoteException::class)
fun getDeviceTrafficBytes(context: Context, networkType: Int, isMonthly: Boolean): Long {
    var totalBytes: Long = 0
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val manager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
        val stats = manager.querySummaryForDevice(networkType, null,
            if (isMonthly) getMonthStartMillis() else getTodayStartMillis(),
            System.currentTimeMillis())
        totalBytes = stats.rxBytes + stats.txBytes
    } else {
        totalBytes = TrafficInfoUtil.getTotalBytes()
    }
    return totalBytes
}

fun scanFlowApps(context: Context?, totalOnly: Boolean,
                 networkType: Int?,
                 isMonthly: Boolean?,
                 callback: ScanFlowMonitoringCallback?) {
    // A null context falls back to the application context from BaseApp.
    var context = context ?: (BaseApp.getInstance().getContext() as Context)
    val list: ArrayList<FlowAppInfo> = ArrayList()
    val packageManager = context.packageManager
    val packages: List<PackageInfo>? = getAllInstalledPackages(context)
    var totalFlow: Long = 0
    packages?.forEach {
        // The label is loaded for every package, including system apps that are skipped just
        // below.
        val name = it.applicationInfo.loadLabel(packageManager).toString()
        if (!isSystemApplication(it.applicationInfo)) {
            val icon = it.applicationInfo.loadIcon(packageManager)
            val flowBytes = getUidTrafficBytes(context, networkType, it.applicationInfo.uid, isMonthly)
            // Apps with zero traffic are left out of both the list and the total.
            if (flowBytes > 0) {
                totalFlow += flowBytes
                if (!totalOnly) {
                    list.add(FlowAppInfo(name, icon, flowBytes, it.packageName, "type_flow_app_day", 1))
                }
            }
        }
    }
    // With totalOnly the callback gets null instead of a list, because no entries were added.
    callback?.onScanResult(if (totalOnly) null else list, totalFlow)
}
