/*
 * Shows the about screen: the page title, the installed version name and three entries that each
 * record an event before opening an outside page. The follow entry goes through a URI with a
 * fallback, and the policy and terms entries open in BrowserWebActivity. The overridden hooks
 * split the work: initView fills the fixed parts, initListener wires the clicks, and onResume sets
 * the update red dot from a stored flag.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.os.Bundle
import android.view.View
import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity
import com.cylerix.android.keepsafe.ui.dialog.SettingLoadingDialog
import com.cylerix.android.keepsafe.ui.dialog.UpdateDialog
import com.skyunion.android.base.utils.ApkUtil
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.SPHelper
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    private var updateDialog: UpdateDialog? = null
    private var loadingDialog2: SettingLoadingDialog? = null

    override fun getLayoutId(): Int {
        // The layout id comes from a different R class than the strings and event names, which use
        // the bonus R import.
        return com.ikeepapps.android.novasecurity.R.layout.activity_about
    }

    override fun initExtra() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar()
        loadingDialog2 = SettingLoadingDialog()
        titleBar.setSubPageTitle(R.string.Sidebar_About)
        updateDialog = UpdateDialog()
        // The version name is shown with a "v" prefix.
        tvVersionName.text = "v${ApkUtil.getVersionName(this)}"
    }

    override fun initData() {
    }

    override fun initListener() {
        tv_follow_us.setOnClickListener {
            // The event is recorded first, so it is logged even if opening the page fails.
            recordUpEvent("More_Follow_Click")
            // Opens the page in the app if installed, otherwise in the browser
            CommonUtil.openUriWithFallback(this, "fb://page/000000000000000",
                    "https://www.facebook.com/ExampleApp-000000000000000")
        }

        tv_policy.setOnClickListener {
            recordUpEvent("More_Privacy_Click")
            BrowserWebActivity.start(this,getString(R.string.PrivatePolicy),"http://vendor.example/privacy-policy.html")
        }

        tv_service.setOnClickListener {
            recordUpEvent("More_Agreement_Click")
            BrowserWebActivity.start(this,getString(R.string.TermsOfService),"http://vendor.example/terms-service.html")
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume rather than initView, so the dot is re-read every time the screen
        // comes back to the front. A missing flag reads as false and hides the dot.
        ivReddot.visibility = if (SPHelper.getInstance().getBoolean("show_update_tip", false)) View.VISIBLE else View.GONE
    }
}
