package com.cylerix.android.keepsafe.widget

import com.cylerix.android.keepsafe.data.AppCleanData
import com.cylerix.android.keepsafe.data.model.AppCache

/** Builds the daily clean report rows from the current cache scan and today's cleaned records. */
object UseReportView {

    /**
     * Merges per package: the bytes of cache the scan finds now plus the bytes cleaned today.
     * With [sortDescending] the largest app comes first.
     */
    @JvmStatic
    fun convertSortedData(cache: AppCache?, cleaned: List<AppCleanData>?, sortDescending: Boolean): ArrayList<UseReportData> {
        val rows = LinkedHashMap<String, UseReportData>()
        cache?.cacheApps?.forEach {
            val pkg = it.packageName ?: return@forEach
            val row = rows.getOrPut(pkg) { UseReportData(pkg, it.name) }
            row.value += it.cacheSize
        }
        cleaned?.forEach {
            val pkg = it.packageName ?: return@forEach
            val row = rows.getOrPut(pkg) { UseReportData(pkg, it.name) }
            if (row.appName.isNullOrEmpty()) row.appName = it.name
            row.value += it.size
        }
        val list = ArrayList(rows.values)
        if (sortDescending) list.sortByDescending { it.value }
        return list
    }
}
