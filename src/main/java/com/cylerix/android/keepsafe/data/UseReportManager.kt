/*
 * Keeps daily usage statistics as JSON strings in SPHelper preferences: a per-day list of app
 * cache sizes under a date-built key, and one counters record under "use_report_content". Every
 * record method follows the same read-modify-write: load the record, pass it to ensureToday so a
 * previous day's figures are zeroed, add the given duration to one field, increment one counter,
 * and store it again. saveAppCacheReport merges new cache sizes into today's list and then feeds
 * the total size into recordUseTime.
 */
package com.cylerix.android.keepsafe.data

import com.cylerix.android.keepsafe.data.model.AppCache
import com.cylerix.android.keepsafe.util.DateUtil
import com.cylerix.android.keepsafe.util.JsonUtil
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.TimeUtil

object UseReportManager {
    /**
     * The stored key embeds TimeUtil.formatDate of the current time, so a different day string starts a new
     * list.
     */
    fun saveAppCacheReport(appCacheModel: AppCache) {
        val appClearData = ArrayList<AppCleanData>()
        val dayStr = TimeUtil.formatDate(System.currentTimeMillis())
        val strKey = String.format("%s_usereport_daily_data", dayStr)
        val caches = SPHelper.getInstance().getString(strKey, "")
        var dataList = JsonUtil.parseList(AppCleanData::class.java, caches)
        // Each incoming app's cacheSize is raised by the size of every stored entry with the same
        // package name, so this changes the passed model; for example, a stored 100 plus a new 50
        // is written as 150. Stored packages absent from the new list are not carried over, since
        // only incoming apps are written.
        appCacheModel.cacheApps.forEach {
            dataList.forEach { i ->
                if (i.packageName == it.packageName) {
                    it.cacheSize += i.size
                }
            }
            appClearData.add(
                AppCleanData().apply {
                    this.size = it.cacheSize
                    this.packageName = it.packageName
                    this.name = it.name
                })
        }
        SPHelper.getInstance().putString(strKey, JsonUtil.toJson(appClearData))
        // The total cache size goes into recordUseTime, so it is added to launchTime and
        // clickCount is incremented.
        recordUseTime(appCacheModel.totalSize)

    }

    fun getSortedAppCleanData(): ArrayList<AppCleanData> {
        val dayStr = TimeUtil.formatDate(System.currentTimeMillis())
        val strKey = String.format("%s_usereport_daily_data", dayStr)
        val caches = SPHelper.getInstance().getString(strKey, "")
        var dataList = JsonUtil.parseList(AppCleanData::class.java, caches)
        // Orders by size from largest to smallest, so sizes 5, 20, 10 become 20, 10, 5; equal
        // sizes compare as 0.
        dataList.sortWith(kotlin.Comparator { o1, o2 ->
            val size1 = o1.size
            val size2 = o2.size
            if (size1 == size2) {
                return@Comparator 0
            }
            if (size1 > size2) {
                return@Comparator -1
            }
            return@Comparator 1
        })
        return dataList
    }

    /**
     * There is no ensureToday call here, so a record left from an earlier day is returned as
     * stored until a record method or resetDailyContent replaces it.
     */
    fun getReportContent(): UseReportContentData {
        val strKey = "use_report_content"
        val caches = SPHelper.getInstance().getString(strKey, "")
        return JsonUtil.fromJson(UseReportContentData::class.java, caches)
    }

    fun recordUseTime(time: Long) {
        val strKey = "use_report_content"
        val caches = SPHelper.getInstance().getString(strKey, "")
        var data = JsonUtil.fromJson(UseReportContentData::class.java, caches)
        // Runs before the additions so that the first update of a new day starts from zero rather
        // than from the previous day's totals.
        ensureToday(data)
        data.launchTime += time
        data.clickCount++
        val json = JsonUtil.toJson(data)
        SPHelper.getInstance().putString(strKey, json)
    }

    fun recordScreenTime(time: Long) {
        val strKey = "use_report_content"
        val caches = SPHelper.getInstance().getString(strKey, "")
        var data = JsonUtil.fromJson(UseReportContentData::class.java, caches)
        ensureToday(data)
        data.lastUsedTime += time
        data.scanCount++
        val json = JsonUtil.toJson(data)
        SPHelper.getInstance().putString(strKey, json)
    }

    /**
     * The count argument is added to launchCount, so one call can raise that counter by more than
     * one, while shareCount rises by exactly one.
     */
    fun recordUseTimeAndCount(time: Long, count: Int) {
        val strKey = "use_report_content"
        val caches = SPHelper.getInstance().getString(strKey, "")
        var data = JsonUtil.fromJson(UseReportContentData::class.java, caches)
        ensureToday(data)
        data.backgroundTime += time
        data.launchCount += count
        data.shareCount++
        val json = JsonUtil.toJson(data)
        SPHelper.getInstance().putString(strKey, json)
    }

    fun recordLaunchTime(time: Long) {
        val strKey = "use_report_content"
        val caches = SPHelper.getInstance().getString(strKey, "")
        var data = JsonUtil.fromJson(UseReportContentData::class.java, caches)
        ensureToday(data)
        data.installTime += time
        data.deleteCount++
        val json = JsonUtil.toJson(data)
        SPHelper.getInstance().putString(strKey, json)
    }

    fun recordSessionTime(time: Long) {
        val strKey = "use_report_content"
        val caches = SPHelper.getInstance().getString(strKey, "")
        var data = JsonUtil.fromJson(UseReportContentData::class.java, caches)
        ensureToday(data)
        data.uninstallTime += time
        data.errorCount++
        val json = JsonUtil.toJson(data)
        SPHelper.getInstance().putString(strKey, json)
    }

    // When the stored report is not from today, start today's figures from zero, stamp them with
    // the current time and drop the saved entry
    public fun ensureToday(useReportContentData: UseReportContentData) {
        if (!DateUtil.isToday(useReportContentData.usageTime)) {
            with(useReportContentData) {
                launchTime = 0; lastUsedTime = 0; foregroundTime = 0; backgroundTime = 0; installTime = 0; uninstallTime = 0
                launchCount = 0; clickCount = 0; scanCount = 0; shareCount = 0; deleteCount = 0; errorCount = 0
            }
            // The fresh timestamp lets DateUtil.isToday pass on later calls the same day, so the
            // zeroing is not repeated.
            useReportContentData.usageTime = System.currentTimeMillis()
            SPHelper.getInstance().remove("use_report_content")
        }
    }

    /**
     * Unlike ensureToday, this writes a new default record straight away when the stored one is
     * stale, and it leaves a current record untouched.
     */
    public fun resetDailyContent() {
        val strKey = "use_report_content"
        val caches = SPHelper.getInstance().getString(strKey, "")
        var data = JsonUtil.fromJson(UseReportContentData::class.java, caches)
        if (!DateUtil.isToday(data.usageTime)) {
            data = UseReportContentData()
            data.usageTime = System.currentTimeMillis()
            val json = JsonUtil.toJson(data)
            SPHelper.getInstance().putString(strKey, json)
        }
    }
}
