/*
 * Lists the apps held in the shared Constants.virusApps list and opens the system app-details page
 * for a tapped entry. initView builds the header, the adapter and the click handling, and loadData
 * hands the shared list to the adapter. initListener listens on RxBus for AppInstallCommand: on an
 * uninstall it removes that package from the shared list, then redraws the list and closes the
 * screen once no entries are left.
 */
package com.cylerix.android.keepsafe.ui.security

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.adapter.SecurityVirusAdapter
import com.cylerix.android.keepsafe.command.AppInstallCommand
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.RemoteConfigUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.skyunion.android.base.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_security_risk_list.*

class SecurityVirusListActivity : BaseActivity() {
    // Assigned in initView; initListener's handler and loadData both use it afterwards.
    private lateinit var virusAdapter: SecurityVirusAdapter

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_security_risk_list
    }

    override fun initViews() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        hasStoragePermission()

        titleBar.setSubPageTitle(R.string.Safety_Safety)

        // headerView
        val headerView =
            LayoutInflater.from(this).inflate(com.ikeepapps.android.novasecurity.R.layout.layout_security_risk_header, null)
        // The header wording is chosen by a remote-config flag each time the screen is built.
        headerView.findViewById<TextView>(com.cylerix.android.keepsafe.R.id.txv).text = if (RemoteConfigUtils.isVirusDetectTextEnabled()) {
            getString(R.string.safety_txt_virusDetect3)
        } else {
            getString(R.string.safety_txt_Threatsfiles)
        }

        // adapter and listener
        virusAdapter = SecurityVirusAdapter()
        virusAdapter.addHeaderView(headerView)
        virusAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                try {
                    val intent = Intent()
                    // Opens the system settings page for one package, which is addressed with a
                    // "package" scheme URI built from the entry's packageName.
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    // Clicks look up Constants.virusApps, the same list loadData hands to the
                    // adapter; any failure, such as an unknown package, is caught and ignored.
                    val appInfo = Constants.virusApps[position]
                    intent.data = Uri.fromParts("package", appInfo.packageName, null)
                    this.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = virusAdapter
    }

    // bindToLifecycle ends the subscription with the activity, and the empty error handler
    // discards any error from the stream.
    override fun initListener() {
        // unInstall listener
        RxBus.getInstance().toFlowable(AppInstallCommand::class.java).compose(this.bindToLifecycle()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            { appInstallCommand ->
                //删除病毒列表卸载数据
                if (!appInstallCommand.isInstall) {
                    val ml = Constants.virusApps
                    if (null != ml) {
                        // Iterating a copy lets entries be removed from the list during the loop;
                        // every entry with the uninstalled package name is dropped.
                        for (m in ml.toList()) {
                            if (TextUtils.equals(
                                    m.getPackageName(),
                                    appInstallCommand.packageName
                                )
                            ) {
                                ml.remove(m)
                            }
                        }
                    }
                }

                // This check runs on every AppInstallCommand, installs included, so the screen
                // closes whenever the shared list is empty.
                if (Constants.virusApps.size <= 0) {
                    finish()
                }

                // Redraws the rows after any removals made from the shared list above.
                virusAdapter.notifyDataSetChanged()

            },
            { })
    }

    // Data is handed over only when the list is non-empty; otherwise the adapter shows just the
    // header.
    override fun loadData() {
        if (null != Constants.virusApps && Constants.virusApps.size > 0) {
            virusAdapter.setNewData(Constants.virusApps as List<Any>)
        }
    }
}
