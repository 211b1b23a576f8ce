/*
 * Shows the low-consumption mode page and, when its button is tapped, sends the user either
 * straight to a battery screen or through a permission flow first. With no denied permissions it
 * opens BatteryScanAndListActivity or BatteryDetailADActivity, chosen by
 * AccelerateManager.shouldScanBattery(). Otherwise it shows a PermissonSingleDialog whose confirm
 * action opens accessibility settings, shows a floating guide after 500 ms and may start a
 * one-second Timer. The timer is held in a field that onDestroy also uses. It keeps checking
 * getDeniedPermissions and, once the list is empty, closes the dialog and guide on the UI thread
 * and opens the battery scan.
 */
package com.cylerix.android.keepsafe.ui.simple

import android.content.Intent
import android.os.Bundle

import com.android.skyunion.statistics.UpEventUtil
import com.cylerix.android.keepsafe.data.AccelerateManager
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.battery.BatteryDetailADActivity
import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.util.getDeniedPermissions
import com.cylerix.android.keepsafe.util.getAccessibilityName
import com.cylerix.android.keepsafe.util.isUsageAccessAvailable
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.PermissionsHelper
import kotlinx.android.synthetic.main.activity_low_power.*

import java.util.Timer
import java.util.TimerTask

class LowPowerActivity : BaseActivity() {

    /**
     * Held so the timer's success path can dismiss whichever dialog is current, and cleared to
     * null once permissions are granted.
     */
    private var permissionDialog: PermissonSingleDialog? = null

    /**
     * Non-null only while polling runs. startBatteryScanTimer treats null as not running, and both
     * the success path and onDestroy cancel and clear it.
     */
    private var timer: Timer? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_low_power
    }

    override fun initListener() {}

    override fun initData() {

    }

    override fun initEvent() {
        btn_open.setOnClickListener {
            LowPowerActivity@ this.recordUpEvent("LowConsumeMode_GoBoost_Click")
            // An empty denied list means every permission getDeniedPermissions checks is granted,
            // so the battery screens open directly with no dialog.
            if (getDeniedPermissions(this).isEmpty()) {
                UpEventUtil.sendEvent("SUM_Battry_Use")
                if (AccelerateManager.shouldScanBattery()) {
                    val intent = Intent(this, BatteryScanAndListActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, BatteryDetailADActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            } else {
                UpEventUtil.sendEvent("Battry_Permissionapplication_Show")
                resetAndShowPermissionDialog()
            }

        }
    }

    override fun initView(bundle: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.LowConsume_txt_Title)
        recordUpEvent("LowConsumeMode_Page_Show")
    }

    override fun onDestroy() {
        // Cancelling here stops the background polling from opening a screen for a destroyed
        // activity, and clearing the field lets the null test in startBatteryScanTimer stay
        // accurate.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    fun setPermissionDialog(permissionDialog: PermissonSingleDialog?) {
        this.permissionDialog = permissionDialog
    }

    fun currentPermissionDialog(): PermissonSingleDialog? {
        return permissionDialog
    }

    /**
     * A new dialog replaces the stored one on every call, so currentPermissionDialog always returns the most
     * recent dialog.
     */
    private fun resetAndShowPermissionDialog() {
        permissionDialog = PermissonSingleDialog()
        permissionDialog?.setPermissionName(getAccessibilityName(this))
        permissionDialog?.setOriginId(com.android.skyunion.bonus.R.string.PhoneBoost_AccessibilityPermission_Dialoge1)
        // The dialog is not shown once the activity is finishing, but the field still holds it and
        // confirmClick is still attached.
        if (!isFinishing) permissionDialog?.show(supportFragmentManager)
        permissionDialog?.confirmClick = {
            currentPermissionDialog()?.dismiss()
            requestOverlayPermission()
            // Polling starts only when isUsageAccessAvailable allows it. Without polling, nothing
            // here opens the scan after the permissions are granted.
            if (isUsageAccessAvailable(this)) {
                startBatteryScanTimer()
            }
        }

    }

    private fun requestOverlayPermission() {
        PermissionsHelper.openAccessibilitySettings(this, 10086)
        // The floating guide is posted 500 ms after accessibility settings are opened and is
        // skipped if this activity has begun finishing in the meantime.
        BaseApp.postDelayed(Runnable {
            if (isFinishing) {
                return@Runnable
            }
            recordUpEvent("PhoneBoost_PermissionApplication1_Guide_Show")
            FloatWindow.showPermissionView(this@LowPowerActivity)
        }, 500)
    }

    // Polls every second until all permissions are granted, then opens the battery scan
    private fun startBatteryScanTimer() {
        // The null check keeps a repeated confirm tap from starting a second timer while one is
        // already polling.
        if (timer == null) {
            timer = Timer()
            // With delay 0 and period 1000 ms, the first check runs at once and then once a
            // second, on the Timer's own background thread.
            timer?.schedule(object : TimerTask() {

                override fun run() {
                    if (isFinishing) {
                        return
                    }
                    val runningList = getDeniedPermissions(this@LowPowerActivity)
                    if (runningList.size == 0) {
                        // run() executes on the Timer thread, so dismissing views and starting the
                        // activity are posted to the UI thread. isFinishing is checked again
                        // because the activity can finish between the two threads.
                        BaseApp.runOnUiThread(Runnable {
                            if (isFinishing) {
                                return@Runnable
                            }
                            if (currentPermissionDialog() != null) {
                                currentPermissionDialog()?.dismiss()
                                setPermissionDialog(null)
                            }

                            FloatWindow.dismissPermissionViewDelayed(this@LowPowerActivity)

                            // Cancelling here ends polling after the first tick that finds every
                            // permission granted.
                            if (timer != null) {
                                timer?.cancel()
                                timer = null
                            }
                            val intent = Intent(this@LowPowerActivity, BatteryScanAndListActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        })

                    }

                }
            }, 0, 1000)
        }

    }

}
