/*
 * Shows a floating usage-and-clean report window, but only when the foreground app is one of the
 * home-screen packages. show() first builds the report data from the sorted clean records and the
 * installed apps' cache, resets the daily content, and refreshes the remembered top package before
 * it decides. Once shown, each clickable view calls updateLaunchEvent(). It then either dismisses
 * the window or passes the prepared report data and total cache size to CleanReportListActivity.
 * The checkbox sets or clears a pause timestamp.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.UseReportManager
import com.cylerix.android.keepsafe.service.AlarmReceiver
import com.cylerix.android.keepsafe.ui.cleanreport.CleanReportListActivity
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.getHomePackages
import com.cylerix.android.keepsafe.util.getTopAppPackage
import com.syvitia.libs.statistics.IGGAgent
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.BaseFloatView
import com.skyunion.android.base.common.UserModel
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper
import java.io.Serializable
import java.util.concurrent.TimeUnit

class UserReportView @JvmOverloads constructor(context: Context? = BaseApp.getInstance().getContext()) : BaseFloatView(context) {
    val TAG = "UserReportView"

    override fun show() {
        val app = BaseApp.getInstance()
        val context = app.getContext()
        L.log("UseReport show")
        val listData = UseReportManager.getSortedAppCleanData()
        val infoList = DeviceUtils.getInstalledApps(context)
        val cache = CleanUtils.getInstance().getAppCache(infoList, false)
        // reportData and cache are captured by the click listeners below, so the detail screen
        // gets the data as it was when show() ran.
        val reportData = UseReportView.convertSortedData(cache, listData, true) // 使用和清理报告的数据

        UseReportManager.resetDailyContent()
        val currentTopPackage = getTopAppPackage(context)
        // An empty result leaves the earlier value in AlarmReceiver.currentTopPackage, so the home
        // check below uses that last known package.
        if (!TextUtils.isEmpty(currentTopPackage)) {
            AlarmReceiver.currentTopPackage = currentTopPackage
        }
        if (getHomePackages(context).contains(AlarmReceiver.currentTopPackage)) {
            super.show()
            findViewById<UseReportContentView>(R.id.viewUserReportContent).bindContent(UseReportManager.getReportContent())

            // Each tracked event is flushed right away instead of waiting for a later batch.
            IGGAgent.getInstance().trackEvent("CleanRecord_Show")
            IGGAgent.getInstance().flushEvents()

            findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                L.log("UseReport close")
                updateLaunchEvent()
                IGGAgent.getInstance().trackEvent("CleanRecord_Close_Click")
                IGGAgent.getInstance().flushEvents()
                dismiss()
            }
            // Tapping the root layout only dismisses; it skips updateLaunchEvent() and tracking.
            findViewById<RelativeLayout>(R.id.vgRootUserReport).setOnClickListener {
                dismiss()
            }
            findViewById<UseReportContentView>(R.id.viewUserReportContent).setOnClickListener {
                L.log("UseReport clickreport")
                updateLaunchEvent()
                // The window is dismissed before the activity starts, and FLAG_ACTIVITY_NEW_TASK
                // lets startActivity work from a context that is not an Activity.
                val intent = Intent(context, CleanReportListActivity::class.java)
                dismiss()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("intent_param_report_data", reportData as Serializable)
                intent.putExtra("intent_param_app_cache_size", cache.totalSize)
                context.startActivity(intent)
            }
            findViewById<TextView>(R.id.tvViewDetail).setOnClickListener {
                L.log("UseReport clickdetail")
                updateLaunchEvent()
                // Same launch and extras as tapping the report content.
                val intent = Intent(context, CleanReportListActivity::class.java)
                dismiss()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("intent_param_report_data", reportData as Serializable) // 传递数据
                intent.putExtra("intent_param_app_cache_size", cache.totalSize) // 传递数据
                context.startActivity(intent)
            }

            findViewById<CheckBox>(R.id.cbNotdisturb).setOnCheckedChangeListener { buttonView, isChecked ->
                L.log("UseReport cbNotdisturb")
                updateLaunchEvent()
                if (isChecked) {
                    // Checking stores now plus 3 days plus half a day, which is 84 hours ahead;
                    // unchecking writes 0 under the same key.
                    SPHelper.getInstance().putLong("user_report_time", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3) + TimeUnit.DAYS.toMillis(1) / 2)
                } else {
                    SPHelper.getInstance().putLong("user_report_time", 0L)
                }
            }
        } else {
            LogUtil.log(TAG, "UserReportView,第二层校验失败")
        }
    }

    override fun onBackPressed() {
        dismiss()
    }

    /**
     * Reads the stored UserModel and logs only when it exists and has a non-empty user_id; it
     * changes no state.
     */
    fun updateLaunchEvent() {
        val user = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
        if (user != null && !TextUtils.isEmpty(user.user_id)) {
            L.log("UseReport updateLaunchEvent")
        }
    }

    override fun getLayoutResourceId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.view_use_report
    }
}
