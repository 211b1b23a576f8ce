/*
 * Settings screen with one checkbox that turns the daily clean report on or off, stored under the
 * show_clean_report preference. Checking it also clears the stored report time, and each change is
 * logged as a user property. updateCheckBox shows the box unchecked while the stored report time
 * is still in the future; otherwise the box mirrors the preference.
 */
package com.cylerix.android.keepsafe.ui.cleanreport

import android.os.Bundle

import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.LogUtil
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.SPHelper

import kotlinx.android.synthetic.main.activity_report_setting.*

import java.util.Date

class CleanReportSettingActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_report_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("CleanReport_Setting_Show")
        hasStoragePermission()
        rootLayout.setBackgroundColor(resources.getColor(R.color.colorPercentNum))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.colorPercentNum))
        titleBar.setSubPageTitle(R.string.dialog_request_fail_yes)
        updateCheckBox()
    }

    override fun initListener() {
        cbDayReport.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Removing the time first lets updateCheckBox, called just after, show the new
                // true value instead of forcing the box off.
                SPHelper.getInstance().remove("user_report_time")
                SPHelper.getInstance().putBoolean("show_clean_report", true)
            } else {
                SPHelper.getInstance().putBoolean("show_clean_report", false)
            }
            UpEventUtil.logProperty("function_daily_report", if (isChecked) "Y" else "N")
            updateCheckBox()
        }

    }

    override fun initOther() {

    }

    override fun initData() {
    }

    private fun updateCheckBox() {
        val now = System.currentTimeMillis()
        val reportTime = SPHelper.getInstance().getLong("user_report_time", 0L)
        // A missing time reads as 0, which is never later than now, so the box then follows the
        // preference.
        if (now < reportTime) {
            LogUtil.log(TAG, "3天内不可见，时间为:" + Date(reportTime))
            cbDayReport.isChecked = false
        } else {
            cbDayReport.isChecked = SPHelper.getInstance().getBoolean("show_clean_report", false)
        }
    }
}
