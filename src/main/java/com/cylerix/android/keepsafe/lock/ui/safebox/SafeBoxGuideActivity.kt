/*
 * Shows the vault introduction screen: it sets the title, logs a show event, and its open button
 * logs a click and opens SettingLockFragment in this activity with the entry tag "entry_safebox".
 */
package com.cylerix.android.keepsafe.lock.ui.safebox

import android.os.Bundle
import android.widget.Button

import com.android.skyunion.baseui.BaseActivity
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.lock.ui.setting.SettingLockFragment

//保险箱介绍页
class SafeBoxGuideActivity:BaseActivity() {

    /**
     * The layout is taken from a different package's R class than the button id used in
     * initListener.
     */
    override fun getLayoutId(): Int = com.ikeepapps.android.novasecurity.R.layout.activity_safe_box_guide

    override fun initView(bundle: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.home_safe)
        logEvent("LockVault_Introduction_Show")
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_open).setOnClickListener {
            logEvent("LockVault_Introduction_Open_Click")
            SettingLockFragment().showInActivity(this, "entry_safebox")
        }
    }

    override fun initPresenter() {
    }
}
