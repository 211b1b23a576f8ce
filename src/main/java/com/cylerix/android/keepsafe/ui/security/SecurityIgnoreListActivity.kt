/*
 * Lists the security checks the user has chosen to ignore and lets each row start its remedy.
 * reloadIgnoreList reads SafeCheckIgnoreData off the main flow on every onResume and after the
 * Wi-Fi safeguard screen returns, replacing securityList's contents and refreshing the adapter
 * built from it. A lifecycle-bound RxBus subscription on AppInstallCommand prunes uninstalled
 * packages from Constants.virusApps and redraws rows. Row clicks dispatch on Security.type: some
 * open settings or other screens, two drop the row locally, and several do nothing.
 */
package com.cylerix.android.keepsafe.ui.security

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.adapter.SecurityIgnoreAdapter
import com.cylerix.android.keepsafe.command.AppInstallCommand
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.SafeCheckIgnoreData
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.permission.DangerousPermissionsActivity
import com.cylerix.android.keepsafe.ui.wifi.WifiSafeguardActivity
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.cylerix.android.keepsafe.util.RxUtils
import com.cylerix.android.keepsafe.util.SafeBackgroundUtils
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.ClipBoardUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper
import com.yanzhenjie.permission.RationaleListener
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_security_ingore_list.*

class SecurityIgnoreListActivity : BaseActivity() {
    // Not reassigned in this class; its contents are replaced by reloadIgnoreList and shrunk by
    // clicks on type 11 and type 10003 rows.
    var securityList = ArrayList<Security>()
    // Built once, from securityList, on first access.
    val securityAdapter: SecurityIgnoreAdapter by lazy {
        SecurityIgnoreAdapter(this, securityList)
    }

    override fun initData() {
        // Bound to the lifecycle. An uninstall removes that package from Constants.virusApps,
        // and both installs and uninstalls refresh the rows.
        RxBus.getInstance().toFlowable(AppInstallCommand::class.java)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ commond ->
                    runOnUiThread {
                        if (!commond!!.isInstall) {
                            Constants.virusApps?.let {
                                // Matching uses TextUtils.equals on package names, which also
                                // treats two null names as equal.
                                it.removeAll { pack -> TextUtils.equals(pack.packageName, commond.packageName) }
                            }
                        }
                        securityAdapter.notifyDataSetChanged()
                    }
                }, {

                })
    }

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_security_ingore_list
    }

    override fun initExtra() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        requestPermission()
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.safety_txt_ignore)
        emptyRecyclerView.layoutManager = LinearLayoutManager(this)
        emptyRecyclerView.setEmptyView(empty)
        securityAdapter.setListener(object : SecurityIgnoreAdapter.OnTwoClickListener {
            override fun onItemClick(security: Security?) {
                // A null security gives a null type, which matches no case and falls to else;
                // types 0, 3, 4 and any unlisted value also do nothing.
                when (security?.type) {
                    1 -> {
                        recordUpEvent("Safety_USB_Restore_Click")
                        PermissionsHelper.openDeveloperOptions(this@SecurityIgnoreListActivity)
                    }
                    0 -> {
                    }
                    2 -> {
                        recordUpEvent("Safety_Protect_Restore_Click")
                        openWifiSafeguard()
                    }
                    3 -> {
                    }
                    4 -> {
                    }
                    -1 -> {
                        // The result of this flow is handled in requestCleanPermission's callback.
                        requestCleanPermission()
                    }
                    8 -> {
                        val intent = Intent(this@SecurityIgnoreListActivity, DangerousPermissionsActivity::class.java)
                        startActivity(intent)
                    }
                    10 -> {
                        val intent = Intent(this@SecurityIgnoreListActivity, SecurityRiskListActivity::class.java)
                        startActivity(intent)
                    }
                    9 -> {
                        val intent = Intent("android.settings.ACCESSIBILITY_SETTINGS")
                        startActivity(intent)
                    }
                    10001 -> {
                        val intent = Intent(this@SecurityIgnoreListActivity, SecurityVirusListActivity::class.java)
                        startActivity(intent)
                    }
                    11 -> {
                        ClipBoardUtil.clearClipboard(this@SecurityIgnoreListActivity)
                        // Only the in-memory list changes here; the next reloadIgnoreList replaces
                        // it from SafeCheckIgnoreData, so whether the row stays gone depends on
                        // that source.
                        securityList.remove(security)
                        securityAdapter.notifyDataSetChanged()
                    }
                    10003 -> {
                        // statusText is set before the settings screen opens, and the popup is
                        // scheduled 500 ms later.
                        FloatWindow.statusText = "PermissionManagement_Permission5_GuideLight_Click"
                        SafeBackgroundUtils.openBackgroundSettings(this@SecurityIgnoreListActivity)
                        FloatWindow.showPermissionViewBackPopDelayed(this@SecurityIgnoreListActivity, 500L)
                        // The check runs within the same click, right after the settings are
                        // opened; the flag is stored and the row removed only if it already passes
                        // then.
                        if (DeviceUtils.canBackgroundPop()) {
                            SPHelper.getInstance().putBoolean("open_background_pop_permission", true)
                            securityList.remove(security)
                            securityAdapter.notifyDataSetChanged()
                        }
                    }
                    else -> {
                    }
                }
            }
        }
        )
    }

    override fun initListener() {
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up changes made in screens opened from the rows.
        reloadIgnoreList()
    }

    private fun reloadIgnoreList() {
        // Threading comes from RxUtils.applySchedulers, and bindToLifecycle drops the result once
        // the activity's lifecycle ends.
        Observable.create<List<Security>>(ObservableOnSubscribe { emitter ->
            val ignoreSecurities = SafeCheckIgnoreData.getIgnoredSecurities(this@SecurityIgnoreListActivity)
            emitter.onNext(ignoreSecurities)
            emitter.onComplete()
        }).compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(Consumer { securities ->
                    securityList.clear()
                    securityList.addAll(securities)
                    // The adapter is attached on the first successful load and reassigned on each
                    // later one.
                    emptyRecyclerView.adapter = securityAdapter
                    securityAdapter.notifyDataSetChanged()
                })
    }

    private fun openWifiSafeguard() {
        // Without coarse location permission, only the request is made and the safeguard screen is
        // not opened by this call.
        if (hasLocationPermission()) {
            val intent = Intent(this, WifiSafeguardActivity::class.java)
            // Request code 1000 is matched in onActivityResult to reload the list.
            startActivityForResult(intent, 1000)
        } else {
            requestLocationPermission(getRationaleListener())
        }
    }


    private fun hasLocationPermission(): Boolean {
        return PermissionsHelper.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun requestLocationPermission(callback: RationaleListener) {
        PermissionsHelper.requestPermissions(this, callback, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is reloaded whatever the resultCode is.
        if (requestCode == 1000) {
            reloadIgnoreList()
        }
    }

    private fun requestCleanPermission() {
        CleanPermissionHelper.requestAutoStart(this, object : CleanPermissionHelper.OnUserCheckCallback {
            override fun onUserCheck(dontAsk: Boolean) {
                // With dontAsk false, the current time is stored under time_ignore_time and the
                // list is not reloaded; with dontAsk true, 0 is stored and the list reloads at
                // once.
                if (!dontAsk) {
                    SPHelper.getInstance().putLong("time_ignore_time", System.currentTimeMillis())
                } else {
                    SPHelper.getInstance().putLong("time_ignore_time", 0L)
                    reloadIgnoreList()
                }
            }

            // Cancelling leaves time_ignore_time and the list unchanged.
            override fun onCancel() {
            }
        })
    }
}
