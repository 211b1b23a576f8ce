/*
 * Lists apps that AppInstallReceiver.getNonStoreApps reports as installed from outside a store,
 * under a header view. initView creates the lateinit adapter, adds the header and click handling,
 * and attaches it to the RecyclerView. loadData fills the adapter with the app list, so initView
 * must run first or the lateinit access throws. Tapping a row opens the system details screen for
 * that app.
 */
package com.cylerix.android.keepsafe.ui.security

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.adapter.SecurityRiskAdapter
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.skyunion.android.base.common.SystemActionUtil

class SecurityRiskListActivity : BaseActivity() {

    private lateinit var securityRiskAdapter: SecurityRiskAdapter

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_security_risk_list
    }

    override fun initExtra() {

    }

    override fun loadData() {
        val appsInstallFromNonStore = AppInstallReceiver.getNonStoreApps()
        // The cast matches the adapter's data type of Any; setNewData replaces any earlier list.
        securityRiskAdapter.setNewData(appsInstallFromNonStore as List<Any>)
    }

    override fun initView(bundle: Bundle?) {
        hasStoragePermission()

        titleBar.setSubPageTitle(R.string.safety_txt_Authorityrisk7)
        // Add Header
        val view = LayoutInflater.from(this)
                .inflate(com.ikeepapps.android.novasecurity.R.layout.layout_security_risk_header, null)
        securityRiskAdapter = SecurityRiskAdapter()
        securityRiskAdapter.addHeaderView(view)
        securityRiskAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view1: View?, position: Int) {
                // The tapped item is looked up in the adapter data and cast to AppInfo so that its
                // packageName can be passed to the system app-details screen.
                val appInfos = securityRiskAdapter.getData()
                val appInfo = appInfos.get(position) as AppInfo
                SystemActionUtil.openAppDetails(this@SecurityRiskListActivity, appInfo.packageName)
            }
        })

        findViewById<RecyclerView>(com.cylerix.android.keepsafe.R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(com.cylerix.android.keepsafe.R.id.rv).adapter = securityRiskAdapter
    }

    override fun initListener() {
    }

}
