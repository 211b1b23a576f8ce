/*
 * Shows the SSID of the connected network and a speed, first the value last saved for that SSID
 * and then live values from the presenter's test. The presenter is created in initWindow and
 * started at the end of initData, which returns before starting when there is no connection info.
 * Presenter callbacks post their view updates to the UI thread. The result is saved in preferences
 * keyed by SSID, where initData reads it back.
 */
package com.cylerix.android.keepsafe.ui.wifi

import android.os.Bundle

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.WifiAdmin
import com.skyunion.android.base.utils.FileUtils
import com.skyunion.android.base.utils.SPHelper

import kotlinx.android.synthetic.main.activity_wifi_speed.*

class WifiSpeedActivity: BaseActivity(), WifiSpeedContract.View {
    private var wifiAdmin: WifiAdmin? = null
    private var presenter: WifiSpeedContract.Presenter? = null

    override fun initWindow() {
        presenter = WifiSpeedPresenter(applicationContext, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_speed
    }

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("WiFiSafety_Speed_Show")
        hasStoragePermission()
        titleBar.setSubPageTitle(R.string.WiFiSafety_SpeedDetection)
        rootLayout.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
    }

    override fun initListener() {
    }

    override fun initData() {
        wifiAdmin = WifiAdmin(this)
        if (wifiAdmin?.getConnectionInfo() == null) {
            return;
        }
        tv_ssid?.run {
            tv_ssid.text = wifiAdmin?.getSsid()
        }
        // A stored value of 0 or less means no earlier test for this SSID, shown as a dash
        // placeholder.
        val lastTestSpeed = SPHelper.getInstance().getLong(wifiAdmin?.getSsid(), 0L)
        if (lastTestSpeed > 0) {
            showFinalSpeed(lastTestSpeed)
        } else {
            tv_speed?.run {
                text = "- -"
            }
        }

        presenter?.startTest()
    }

    override fun updateSpeed(speed: Long) {
        runOnUiThread {
            // FileUtils splits the byte rate into a number with two decimals and a unit, and the
            // unit is shown per second.
            val speedDesc = FileUtils.getSizeUnit(speed)
            tv_speed?.run {
                text = FileUtils.getSizeValue(speed, "%.2f")
            }
            tv_speed_postfix?.run {
                text = "$speedDesc/s"
            }
            aniView?.run {
                aniView.updateSpeed(speed)
            }
        }
    }

    // Changes of the maximum speed arrive here but are not shown.
    override fun onSpeedReset(speed: Long) {
    }

    override fun showFinalSpeed(speed: Long) {
        runOnUiThread {
            val speedDesc = FileUtils.getSizeUnit(speed)
            tv_speed?.run {
                text = FileUtils.getSizeValue(speed, "%.2f")
            }
            tv_speed_postfix?.run {
                text = "$speedDesc/s"
            }
            aniView?.run {
                aniView.updateSpeed(speed)
            }
        }
    }

    override fun saveSpeedRecord(speed: Long) {
        // Stored under the SSID, so each network keeps its own last result.
        SPHelper.getInstance().putLong(wifiAdmin?.getSsid(), speed)
    }

}
