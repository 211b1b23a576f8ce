/*
 * Shows a scan result page for one installed app, whose package and app name come from the
 * launching intent. loadData sets the icon and title and hands the package to SecurityScanAppView.
 * Its onVirusFound callback switches the page between a risk state and a safe state and stores the
 * result in hasRisk. The bottom button reads that flag to either open the system uninstall prompt
 * or launch the app. Permission codes from loadAppPermissions are appended to the same permissions
 * list that initView gives SecurityPermissionAdapter, so the adapter only needs a refresh.
 * Destroying the page releases the scan view and reopens MainActivity when it is not alive.
 */
package com.cylerix.android.keepsafe.ui.security

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.adapter.SecurityPermissionAdapter
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.PermissionsApp
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.GetPermissionCallback
import com.cylerix.android.keepsafe.util.loadAppPermissions
import com.cylerix.android.keepsafe.widget.CommonNativeAdView
import com.skyunion.android.base.utils.ObjectUtils

class SecurityInstallAppScanActivity : BaseActivity() {
    /**
     * Set by onVirusFound, true only when the error text is non-empty; the tv_repair click reads
     * it to choose between uninstalling and launching.
     */
    var hasRisk = false // 是否有风险
    /**
     * Flipped on each tv_permission click; true means the permission RecyclerView is shown, and it
     * starts false to match the hidden list.
     */
    var permissionsExpanded = false // 是否展开
    private var pkgName: String? = null
    private var appName: String? = null
    private var permissionAdapter: SecurityPermissionAdapter? = null
    /**
     * Passed along with the uninstall intent to startActivityForResult.
     */
    val requestCode = 10011

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_security_install_app_scan
    }

    override fun initExtra() {
    }

    @SuppressLint("StringFormatInvalid")
    override fun loadData() {
        AdManager.onPageCreate(AdManager.UNIT_REWARD)
        AdManager.preload()
        pkgName = intent.getStringExtra("extra_pkg_name")
        appName = intent.getStringExtra("extra_app_name")
        val fromPage = intent.getStringExtra("EXTRA_IS_FROM")
        // When a source page is passed, its value is reported as an event and the launch is
        // recorded as well.
        if (null != fromPage) {
            UpEventUtil.reportEvent(fromPage)
            recordUserEvent("Launched_App_intoapp_fromnotification")
        }

        // If the package cannot be resolved, getApplicationInfo throws and the page finishes, but
        // finish only schedules the close, so the rest of loadData still runs.
        try {
            val packageManager = packageManager
            val icon = packageManager.getApplicationInfo(pkgName, 0).loadIcon(packageManager)
            findViewById<ImageView>(R.id.iv_pic).setImageDrawable(icon)
        } catch (e: Exception) {
            finish()
            e.printStackTrace()
        }

        (findViewById<View>(R.id.tv_title) as TextView).text = appName
        findViewById<SecurityScanAppView>(R.id.scanAppView).scanApp(pkgName, appName, object : SecurityScanAppView.OnScanCallBack {
            override fun onVirusFound(error: String) {
                // A non-empty error puts the page in its risk state; for example, error "X" makes
                // tv_bom read the risk label followed by ":X" and turns the button into uninstall.
                if (error.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_bom)
                            .setTextColor(ContextCompat.getColor(this@SecurityInstallAppScanActivity, com.ikeepapps.android.novasecurity.R.color.color_FF434343))
                    findViewById<TextView>(R.id.tv_bom).text =
                            "${getString(com.android.skyunion.bonus.R.string.safety_txt_scanrisk)}:$error"
                    findViewById<TextView>(R.id.tv_repair).text =
                            getString(com.android.skyunion.bonus.R.string.AD_uninstall)
                    findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                    hasRisk = true
                    findViewById<ImageView>(R.id.iv_safety).visibility = View.GONE
                    recordUpEvent("scanvirus_popup_overpage_virus")
                } else {
                    findViewById<TextView>(R.id.tv_bom)
                            .setTextColor(ContextCompat.getColor(this@SecurityInstallAppScanActivity, com.skyunion.android.base.R.color.white))
                    findViewById<TextView>(R.id.tv_bom).setText(com.android.skyunion.bonus.R.string.safety_txt_scancompleted)
                    findViewById<TextView>(R.id.tv_repair).text =
                            getString(com.android.skyunion.bonus.R.string.safety_txt_open)
                    hasRisk = false
                    findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_safety).visibility = View.VISIBLE
                }
                // Both branches reach this point, so the native ad and the show event happen for
                // every scan result, whether or not a risk was found.
                showNativeAd(findViewById(R.id.common_native_ad))
                recordUpEvent("scanvirus_popup_overpage_show")
            }

            // Closing here leads to onDestroy, which releases the scan view and may reopen
            // MainActivity.
            override fun onScanComplete() {
                finish()
            }
        })

        // 加载权限列表
        findViewById<TextView>(R.id.tv_permission).visibility = View.GONE
        // A missing package name is passed on as an empty string.
        loadAppPermissions(this, pkgName ?: "", object : GetPermissionCallback {
            @SuppressLint("StringFormatMatches")
            override fun onPermissionsResult(codes: List<Int>?, type: Int) {
                // A null or empty list leaves tv_permission hidden, since it was set to GONE just
                // before.
                if (ObjectUtils.isEmpty(codes)) return
                // 获取权限列表
                findViewById<TextView>(R.id.tv_permission).visibility = View.VISIBLE
                // Codes are appended without clearing, so each callback adds to whatever the list
                // already holds.
                codes?.forEach {
                    permissions.add(PermissionsApp(it))
                }
                // The count fills the string's format argument; for example, five codes show the
                // permissions text with 5.
                findViewById<TextView>(R.id.tv_permission).text =
                        getString(com.android.skyunion.bonus.R.string.safety_txt_permissions, codes?.size!!)
                // 更新权限列表
                permissionAdapter?.notifyDataSetChanged()
            }
        })

        // 展开与收回权限列表
        findViewById<TextView>(R.id.tv_permission).setOnClickListener {
            permissionsExpanded = !permissionsExpanded
            if (permissionsExpanded) {
                findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
            }
        }
        // 有风险时卸载，否则打开应用
        findViewById<TextView>(R.id.tv_repair).setOnClickListener {
            // pkgName!! throws if the intent carried no package name.
            if (hasRisk) {
                startActivityForResult(
                        createUninstallIntent(pkgName!!),
                        requestCode
                )
            } else {
                launchApp(pkgName!!)
            }
        }
    }

    override fun initView(bundle: Bundle?) {
        hasStoragePermission()
        // The list starts hidden, matching permissionsExpanded being false.
        findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        // The adapter holds this same permissions list, which is why the permission callback only
        // has to notify it.
        permissionAdapter = SecurityPermissionAdapter(this, permissions)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = permissionAdapter
    }

    override fun initListener() {
    }


    /**
     * Ad cleanup runs first, then the scan view is released. returnToMain may then start
     * MainActivity before finishing.
     */
    override fun onDestroy() {
        AdManager.onPageDestroy(AdManager.UNIT_REWARD)
        super.onDestroy()
        findViewById<SecurityScanAppView>(R.id.scanAppView).release()
        returnToMain()
    }

    /**
     * ACTION_DELETE with a package: URI opens the system uninstall prompt for that package.
     */
    private fun createUninstallIntent(pkg: String): Intent {
        return Intent(Intent.ACTION_DELETE).apply {
            data = Uri.parse("package:$pkg")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * getLaunchIntentForPackage returns null for a package with no launcher entry; the resulting
     * exception, like any other here, is caught and ignored.
     */
    fun launchApp(pkg: String?) {
        try {
            val packageManager = packageManager
            val intent = packageManager.getLaunchIntentForPackage(pkg!!)
            startActivity(intent)
        } catch (e: Exception) {
        }

    }

    /**
     * Constants.isMainActivityAlive decides whether a new MainActivity is started, so leaving this
     * page never ends with no main screen.
     */
    private fun returnToMain() {
        if (!Constants.isMainActivityAlive) {
            val intent = Intent()
            intent.setClass(this, MainActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    /**
     * The reward unit is bound to this place before showing. The view is made visible and opaque
     * only when showNativeAd reports success; otherwise it keeps its layout state.
     */
    private fun showNativeAd(view: CommonNativeAdView) {
        AdManager.bindPlace(AdManager.UNIT_REWARD, ADFrom.PLACE_SCAN_INSTALL_APP)
        if (AdManager.showNativeAd(ADFrom.PLACE_SCAN_INSTALL_APP, view)) {
            view.alpha = 1f
            view.visibility = View.VISIBLE
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    val permissions = mutableListOf<PermissionsApp>()
}
