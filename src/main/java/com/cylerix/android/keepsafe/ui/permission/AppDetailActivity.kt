/*
 * Shows one app's sensitive-permission details: it reads a DangerousPermissionsApp from the
 * launching intent, fills in the header, and asks loadAppPermissions for that package's
 * permissions. The answer comes back through onPermissionsResult, which turns on the two list
 * sections and fills the RecyclerView adapter created in initView. The "see details" button sends
 * the user to the system settings page for the same package. The permissionsApp and adapter fields
 * are the state shared between setup, the button and the result callback.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.adapter.AppDetailPermissionsAdapter
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp
import com.cylerix.android.keepsafe.data.PermissionsApp
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonTipDialog
import com.cylerix.android.keepsafe.util.GetPermissionCallback
import com.cylerix.android.keepsafe.util.loadAppPermissions
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.common.Constants
import com.skyunion.android.base.utils.BitmapUtil
import com.skyunion.android.base.utils.GlideUtils
import com.skyunion.android.base.utils.ObjectUtils
import com.skyunion.android.base.utils.PermissionsHelper

class AppDetailActivity : BaseActivity(), View.OnClickListener
        , CommonTipDialog.OnBtnCallBack, GetPermissionCallback {
    // Stays null when the intent has no "DangerousPermissionsApp" extra; then no header is filled,
    // no permissions are loaded, and the settings button passes a null package name.
    private var permissionsApp: DangerousPermissionsApp? = null
    private var adapter: AppDetailPermissionsAdapter? = null
    private var tipDialog: CommonTipDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_app_detail
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_see_details)?.setOnClickListener(this)
    }

    @SuppressLint("StringFormatMatches")
    override fun initData() {
        // The nullable cast gives null for a missing extra but throws ClassCastException if the
        // extra holds some other Serializable type.
        permissionsApp = intent.getSerializableExtra("DangerousPermissionsApp") as DangerousPermissionsApp?
        permissionsApp?.let {
            // The icon is stored as bytes and turned into a bitmap with Constants.APP_ICON_SIZE as
            // both dimensions before Glide shows it.
            GlideUtils.loadImage(this, BitmapUtil.bytesToBitmap(it.icon, Constants.APP_ICON_SIZE, Constants.APP_ICON_SIZE), findViewById<ImageView>(R.id.iv_pic))
            findViewById<TextView>(R.id.tv_apk_name).text = it.name
            findViewById<TextView>(R.id.tv_apk_size).text = getString(R.string.SensitivePermissions_Items2, it.count)
            // This activity is the callback, so the result arrives in onPermissionsResult.
            loadAppPermissions(this, it.packageName, this)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("SensitivePermissions_AppDetail_Show")
        setStatusBarColor(R.color.gradient_blue_start)
        titleBar.setSubPageTitle(R.string.SensitivePermissions_AppDetails)
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        adapter = AppDetailPermissionsAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
    }

    override fun initExtra() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_see_details -> {
                recordUpEvent("SensitivePermissions_AppDetail_Click")
                // The package comes from the same permissionsApp that drove the header and the
                // permission lookup, so settings opens for the app shown on screen.
                PermissionsHelper.openAppDetailsSettings(this, 0, permissionsApp?.packageName)
            }
        }
    }

    // When the activity is finishing, a tip dialog still on screen is dismissed so it does not
    // outlive the window; a null inner dialog counts as not showing.
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            tipDialog?.let {
                if (it.dialog?.isShowing == true) {
                    it.dismiss()
                }
            }
        }
    }

    override fun onSubmit() {

    }

    @SuppressLint("StringFormatMatches")
    override fun onPermissionsResult(allowList: List<Int>?, autoStartCount: Int) {
        if (autoStartCount > 0) {
            findViewById<TextView>(R.id.tv_count_un)?.text = getString(R.string.DataMonitoring_AppItems, autoStartCount)
            findViewById<RelativeLayout>(R.id.rl_1)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_1)?.visibility = View.GONE
        }
        // A null list counts as empty here, so the later allowList?.size is only reached with a
        // non-null list.
        if (!ObjectUtils.isEmpty(allowList)) {
            findViewById<RelativeLayout>(R.id.rl_2)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_count)?.text = getString(R.string.DataMonitoring_AppItems, allowList?.size)
            allowList?.forEach {
                adapter?.add(PermissionsApp(it))
            }

            // Scroll back to the top once the list has been laid out
            BaseApp.postDelayed({
                // runOnUiThread keeps the scroll on the main thread whichever thread the 100 ms
                // delayed task runs on.
                runOnUiThread {
                    findViewById<NestedScrollView>(R.id.nsv)?.scrollTo(0, 0)
                }
            }, 100)
        } else {
            findViewById<RelativeLayout>(R.id.rl_2)?.visibility = View.GONE
        }
    }
}
