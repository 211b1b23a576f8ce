/*
 * Lets the user pick Celsius or Fahrenheit for the stored "Temperature_setting" preference, which
 * holds "Temperature_C" or "Temperature_F" and defaults to C. Each tap swaps the two check marks,
 * writes the value, calls RemoteViewManager.showStatusNotification and records an event.
 * initListener also sets the initial check marks from the stored value.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.skyunion.android.base.utils.SPHelper

import kotlinx.android.synthetic.main.activity_temperature.*

class TemperatureActivity : BaseActivity() {


    override fun getLayoutId(): Int {
       return R.layout.activity_temperature
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        hasStoragePermission()
        titleBar.setSubPageTitle(R.string.ChargeProtection_Temperature)
    }

    override fun initEvent() {
    }

    override fun initListener() {
        ll_c.setOnClickListener {
            img_c.visibility = View.VISIBLE
            // INVISIBLE instead of GONE keeps each row's layout the same whichever unit is
            // checked.
            img_f.visibility = View.INVISIBLE
            SPHelper.getInstance().putString("Temperature_setting", "Temperature_C")
            // This call comes after the preference write, so anything it reads from the preference
            // already sees the new unit.
            RemoteViewManager.showStatusNotification()
            recordUpEvent("More_Setting_Temperature_C")
        }
        ll_f.setOnClickListener {
            img_c.visibility = View.INVISIBLE
            img_f.visibility = View.VISIBLE
            SPHelper.getInstance().putString("Temperature_setting","Temperature_F")
            RemoteViewManager.showStatusNotification()
            recordUpEvent("More_Setting_Temperature_F")
        }
        // Only an exact "Temperature_C" or a missing value (which defaults to C) checks Celsius.
        // For example, "Temperature_F" or any other stored string falls to the else branch and
        // checks Fahrenheit.
        if(TextUtils.equals(SPHelper.getInstance().getString("Temperature_setting", "Temperature_C"),"Temperature_C")){
            img_c.visibility = View.VISIBLE
            img_f.visibility = View.INVISIBLE
        }else{
            img_c.visibility = View.INVISIBLE
            img_f.visibility = View.VISIBLE
        }
    }
}
