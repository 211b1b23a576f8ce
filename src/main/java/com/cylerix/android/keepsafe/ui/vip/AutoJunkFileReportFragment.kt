/*
 * Shows the automatic clean report: the total space cleaned, read from shared preferences, and the
 * average per day. Each value goes through StorageUtil.convertStorageSize to get a number and
 * unit, then through CleanUnitUtil.formatValue for display.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.CleanUnitUtil
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil

class AutoJunkFileReportFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.fragment_auto_junk_file_report
    }

    override fun initData() {
        recordUpEvent("AutoClean_ReportTab_Show")
        // Defaults to 0 when no total has been stored yet.
        val totalSize = SPHelper.getInstance().getLong("auto_junk_file_size", 0L)
        val sizeUnit = StorageUtil.convertStorageSize(totalSize)
        requireView().findViewById<TextView>(R.id.tv_size).text = CleanUnitUtil.formatValue(sizeUnit)
        requireView().findViewById<TextView>(R.id.tv_unit).text = sizeUnit.unit
        // The average is the total divided by the stored day count, which defaults to 1. For
        // example, a total of 3000 over 3 days gives 1000 before unit conversion. Long division
        // drops any remainder.
        val dailySizeUnit = StorageUtil.convertStorageSize(totalSize / SPHelper.getInstance().getInt("auto_junk_file_day", 1))
        view?.findViewById<TextView>(R.id.tv_desc)?.text = getString(com.android.skyunion.bonus.R.string.Subscribe_EveryTimeClean, CleanUnitUtil.formatValue(dailySizeUnit) + dailySizeUnit.unit)
    }

    override fun initListener() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Content is shown and loading hidden at once, with no asynchronous step here.
        showContent()
        hideLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
