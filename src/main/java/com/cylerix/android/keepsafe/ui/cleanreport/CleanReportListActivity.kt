/*
 * Shows a per-app cleanup report and lets the user start a clean or open the report settings.
 * initData takes the report list from the launching intent; when the intent has none, it builds
 * the list from UseReportManager's sorted data and a fresh app-cache scan. It then sums the values
 * for the header, turns each named entry into a CleanReport row, and picks either the empty view
 * or the result view. Rows show at once, and loadUsageStats later fills each row's last-used text
 * on an IO thread before refreshing the adapter on the main thread.
 */
package com.cylerix.android.keepsafe.ui.cleanreport

import android.animation.ObjectAnimator
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.cylerix.android.keepsafe.constants.TestConstants
import com.cylerix.android.keepsafe.data.UseReportManager
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.clean.TrashListActivity
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonAnimator
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.CleanTimeUtil
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.widget.UseReportData
import com.cylerix.android.keepsafe.widget.UseReportView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.syvitia.android.ad.ServerApi
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_report_list.*

import java.util.Locale
import java.util.concurrent.TimeUnit

class CleanReportListActivity: BaseActivity() {
    /**
     * A single list row. Every instance reports the one item type the adapter registers, and the
     * text fields start empty, so a row whose icon or size lookup fails can still be bound.
     */
    private inner class CleanReport: MultiItemEntity {

        override fun getItemType(): Int = reportItemType

        var icon: Drawable? = null
        var appName = ""
        var packageName = ""
        var size = ""
        /**
         * Stays empty until loadUsageStats writes the last-used text.
         */
        var time = ""
    }

    /**
     * Binds CleanReport rows to item_clean_report. The item type has to be registered in init, or
     * the multi-item adapter has no layout for it.
     */
    private inner class CleanReporAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            addItemType(reportItemType, R.layout.item_clean_report)
        }

        override fun convert(holder: BaseViewHolder?, item: MultiItemEntity?) {
            bindReport(holder, item)
        }

        protected fun bindReport(holder: BaseViewHolder?, entity: MultiItemEntity?) {
            if (entity!!.itemType == reportItemType) {
                val report = entity as CleanReport
                holder?.setImageDrawable(R.id.ivIcon, report.icon)
                // The index shown is one-based, so adapter position 0 reads as 1.
                holder?.setText(R.id.tvIndex, "" + (holder.adapterPosition + 1))
                holder?.setText(R.id.tvAppName, report.appName)
                holder?.setText(R.id.tvSize, report.size)
                holder?.setText(R.id.tvTime, report.time)
            }
        }
    }

    /**
     * The only item type used; both CleanReport and the adapter refer to it.
     */
    private val reportItemType = 0
    private var adapter: CleanReporAdapter? = null
    /**
     * The adapter, initData and the background usage lookup all share this list. Because the
     * adapter holds this same list, adding to it and calling notifyDataSetChanged is enough to
     * show new rows.
     */
    private val reportList = ArrayList<CleanReport>()

    override fun getLayoutId(): Int {
        return R.layout.activity_report_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        SPHelper.getInstance().putBoolean("is_first_to_use_report", false)
        hasStoragePermission()
        titleBar.setPageRightBtn(this, R.drawable.ic_notification_clean_setting, R.string.Subscribe_Setting)
        rootLayout.setBackgroundColor(resources.getColor(R.color.c3))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.c3))
        titleBar.setSubPageTitle(R.string.ApplicationReport)
        adapter = CleanReporAdapter(reportList)
        rvCleanReport.adapter = adapter
        rvCleanReport.layoutManager = CommonLinearManager(this)
        rvCleanReport.itemAnimator = CommonAnimator()
    }

    override fun initListener() {
        btnClean.setOnClickListener {
            recordUpEvent("CleanRecord_Result_Clean_Click")
            val intent = Intent(this, TrashListActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initOther() {
    }

    override fun initData() {
        loadAd()
        // Defaults to 0 when the extra is missing. A 0 here hides the clean button unless the
        // fallback below replaces it.
        var cacheSize = intent.getLongExtra("intent_param_app_cache_size", 0)
        var data = intent.getSerializableExtra("intent_param_report_data")
        // With no intent data, the report is built here from the sorted clean data and a cache
        // scan over the installed apps. The scan's total then replaces the cache size.
        if (data == null) {
            val sortData = UseReportManager.getSortedAppCleanData()
            val pm = DeviceUtils.getInstalledApps(this)
            val rst = CleanUtils.getInstance().getAppCache(pm, false)
            data = UseReportView.convertSortedData(rst, sortData, true)
            cacheSize = rst.totalSize
        }

        // The cast assumes the extra, when present, is an ArrayList of UseReportData.
        val list = data as ArrayList<UseReportData>
        var totalSize = 0L
        list.forEach {
            totalSize += it.value
        }

        // The header shows one decimal with English formatting, so a converted value of 1.26 shows
        // as 1.3 with a dot as the separator.
        val totalSizeResult = StorageUtil.convertStorageSize(totalSize)
        tvTotalNum.text = String.format(Locale.ENGLISH, "%.1f", totalSizeResult.value)
        tvUnit.text = totalSizeResult.unit

        list.forEach {
            // Entries without an app name are dropped. If the icon lookup or size conversion
            // throws, the row is still added with whatever was set before the failure, for example
            // a name with no icon and no size.
            if (!TextUtils.isEmpty(it.appName)) {
                val report = CleanReport()
                report.appName = it.appName ?: ""
                try {
                    report.packageName = it.packageName
                    report.icon = packageManager.getApplicationIcon(report.packageName)
                    report.size = StorageUtil.convertStorage(it.value.toLong())
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
                reportList.add(report)
            }
        }
        // Empty here means no named entries, even if the data list itself was not empty.
        if (reportList.size == 0) {
            recordUpEvent("CleanRecord_None_Show")
            vgResult.visibility = View.GONE
            vgEmptyView.setPicAndTxt(R.drawable.ic_empty_report_list, R.string.PictureCleanup_None)
            vgEmptyView.visibility = View.VISIBLE
        } else {
            vgEmptyView.visibility = View.GONE
            vgResult.visibility = View.VISIBLE
            // A zero cache size hides the clean button. Each branch records a different show
            // event.
            if (cacheSize == 0L) {
                btnClean.visibility = View.GONE
                recordUpEvent("CleanRecord_Result2_Show")
            } else {
                recordUpEvent("CleanRecord_Result1_Show")
            }
            adapter?.notifyDataSetChanged()
            // Runs only when there are rows. The list is already visible and picks up the
            // last-used times when the lookup finishes.
            loadUsageStats()
        }
    }

    override fun onDestroy() {
        // Releases the banner requested in loadAd.
        AdManager.destroyAds(AdManager.UNIT_BANNER)
        super.onDestroy()
    }

    private fun loadAd() {
        ServerApi.adShowReport(this, AdManager.UNIT_BANNER)
        // The banner becomes visible only when the ad manager reports that it was shown. It then
        // fades in from transparent over 500 ms.
        if (AdManager.showBannerAd2(ADFrom.PLACE_REPORT_NB, common_native_banner_view)) {
            common_native_banner_view.visibility = View.VISIBLE
            common_native_banner_view.alpha = 0f
            ObjectAnimator.ofFloat(common_native_banner_view, View.ALPHA, 0f, 1f).apply {
                duration = 500
                start()
            }
        }
    }

    /**
     * The title bar's right button opens the report settings.
     */
    override fun onClickRightBtn() {
        recordUpEvent("CleanReport_Setting_Click")
        startActivity(Intent(this, CleanReportSettingActivity::class.java))
    }

    private fun loadUsageStats() {
        // Look up each app's last-used time in the background, then refresh the list
        Observable.just("")
            .observeOn(Schedulers.io())
            .doOnNext(Consumer<Any> {
                val allTimeWithApp = HashMap<String, Long>()
                // On API 21 and lower the map stays empty, so every row gets the generic used
                // text.
                if (Build.VERSION.SDK_INT > 21) {
                    val usageStatsManager = getSystemService("usagestats") as UsageStatsManager
                    val endTime = System.currentTimeMillis()
                    // The lookback window is 30 days in test mode and 60 days otherwise.
                    val startTime = endTime - (if (TestConstants.isTestMode()) TimeUnit.DAYS.toMillis(30) else TimeUnit.DAYS.toMillis(60))
                    val usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime)
                    for (info in usageStatsList) {
                        // Daily buckets can repeat a package; the last bucket iterated for that
                        // package wins.
                        allTimeWithApp[info.packageName] = info.lastTimeUsed
                    }
                }
                // Any row whose package has no usage entry, including a row with an empty package
                // name, gets the fallback string.
                reportList.forEach {
                    val t2 = allTimeWithApp[it.packageName]
                    if (t2 != null) {
                        it.time = CleanTimeUtil.getLastUsedText(this, t2)
                    } else {
                        it.time = getString(R.string.ApplicationReport_Used)
                    }
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                // Runs on the main thread after all times are written, so one refresh shows every
                // row's text.
                override fun onNext(t: String) {
                    adapter?.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    companion object
}
