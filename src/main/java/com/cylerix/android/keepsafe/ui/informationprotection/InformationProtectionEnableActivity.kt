/*
 * Shows a permission panel for notification-listener access and, once that access is granted, sets
 * the "information_protection_switch_on" flag and moves on to the protection screen. onResume
 * either hides the panel or shows it through showPermissionRequired, and refreshPermissionStatus
 * fills in each row's status and wires the click handlers. Asking for access opens the system
 * settings page, then after 500 ms shows a floating guide and starts a one-second poll. When the
 * poll sees the grant it starts an intent for this activity class, and onRestart then stops the
 * poll, dismisses the guide and finishes into the protection screen. guidePending and pollTimer
 * are shared by the delayed runnable, the timer thread and the lifecycle callbacks.
 */
package com.cylerix.android.keepsafe.ui.informationprotection

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.cylerix.android.keepsafe.util.IntentUtil
import com.cylerix.android.keepsafe.util.getPermissionStates
import com.cylerix.android.keepsafe.util.hasOverlayPermission
import com.cylerix.android.keepsafe.util.hasRequiredPermissions
import com.cylerix.android.keepsafe.util.openBackgroundPopSettings
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

class InformationProtectionEnableActivity : BaseActivity() {

    private var subscription: Disposable? = null
    private var pollTimer: Timer? = null
    /**
     * Set when the guide flow starts and cleared in onRestart and onDestroy. The delayed runnable
     * starts polling only while this is still true, so coming back within 500 ms keeps the poll
     * from starting.
     */
    private var guidePending = false
    /**
     * Read once when the activity is constructed, with true as the default when the key is absent.
     */
    private val floatBallSwitchOn: Boolean = SPHelper.getInstance().getBoolean("open_float_ball_switch",true)
    private val floatBallOnlyDesk: Boolean = SPHelper.getInstance().getBoolean(
        "open_float_ball_only_desk",true)

    private var pageTag = ""

    companion object {}

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_information_protection_enable
    }

    override fun initExtra() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        hasStoragePermission()
        titleBar.setSubPageTitle(R.string.InformationProtection_Title)
        recordUpEvent("InformationProtection_Guide_Show")
    }

    override fun initData() {
    }

    override fun initListener() {

    }

    /**
     * Runs on each return to the screen, including coming back from the settings pages, so the
     * panel always matches the current grant state.
     */
    override fun onResume() {
        super.onResume()
        L.log("FloatingBall onResume")

        var goUsePermission = false
        // On this path, overlay drawing counts as granted when canDrawOverlays and
        // hasOverlayPermission agree, even though SYSTEM_ALERT_WINDOW itself is not reported as
        // held.
        if (SPHelper.getInstance().getBoolean("init_float_ball", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val hasAlertWin = PermissionsHelper.hasPermissions(this, Manifest.permission.SYSTEM_ALERT_WINDOW)
            if (!hasAlertWin) {
                if (PermissionsHelper.canDrawOverlays(BaseApp.getInstance().getContext()) && hasOverlayPermission(this)) {
                    hidePermissionPanel()
                    goUsePermission = true
                }
            }
        }
        // A true goUsePermission means the overlay branch has already hidden the panel. Otherwise
        // the general hasRequiredPermissions check decides.
        if (!goUsePermission) {
            if (hasRequiredPermissions(this)) {
                hidePermissionPanel()
            } else {
                showPermissionRequired()
            }
        }

        // Removes any floating guide views left over from an earlier trip to settings.
        FloatWindow.dismissPermissionViewDelayed(this)
        FloatWindow.dismissPermissionViewBackPopDelayed(this)
    }

    private fun hidePermissionPanel() {
        val layoutPermission = findViewById<LinearLayout>(com.cylerix.android.keepsafe.R.id.layoutPermission)
        layoutPermission?.visibility = View.GONE
        L.log("InformationProtectionEnableActivity: permissions granted")
    }

    private fun showPermissionRequired() {
        // The overlay row is hidden whenever the panel is shown.
        findViewById<LinearLayout>(com.cylerix.android.keepsafe.R.id.layout_alertWin).visibility = View.GONE
        findViewById<LinearLayout>(com.cylerix.android.keepsafe.R.id.layoutPermission).visibility = View.VISIBLE
        refreshPermissionStatus()
    }

    /**
     * getPermissionStates lists what is still missing. An entry marks its row "Unopened" in color
     * t4, and an absent entry marks it "Opened" in t3. For example, a list holding only
     * "BACKGROUND_POP" makes switch_alertWin show Unopened and switch_usage show Opened. The
     * listeners are set again on each refresh.
     */
    private fun refreshPermissionStatus() {
        val permissionList: ArrayList<String> = getPermissionStates(this)
        if (permissionList.contains("BACKGROUND_POP") ) {
            findViewById<TextView>(com.cylerix.android.keepsafe.R.id.switch_alertWin).text = getString(com.android.skyunion.bonus.R.string.Selfstarting_PermissionCheckDialoge_Unopened)
            findViewById<TextView>(com.cylerix.android.keepsafe.R.id.switch_alertWin).setTextColor(resources.getColor(com.skyunion.android.base.R.color.t4))
        } else {
            findViewById<TextView>(com.cylerix.android.keepsafe.R.id.switch_alertWin).text = getString(com.android.skyunion.bonus.R.string.Selfstarting_PermissionCheckDialoge_Opened)
            findViewById<TextView>(com.cylerix.android.keepsafe.R.id.switch_alertWin).setTextColor(resources.getColor(com.skyunion.android.base.R.color.t3))
        }
        if (permissionList.contains(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE) ) {
            findViewById<TextView>(com.cylerix.android.keepsafe.R.id.switch_usage).text = getString(com.android.skyunion.bonus.R.string.Selfstarting_PermissionCheckDialoge_Unopened)
            findViewById<TextView>(com.cylerix.android.keepsafe.R.id.switch_usage).setTextColor(resources.getColor(com.skyunion.android.base.R.color.t4))
        } else {
            findViewById<TextView>(com.cylerix.android.keepsafe.R.id.switch_usage).text = getString(com.android.skyunion.bonus.R.string.Selfstarting_PermissionCheckDialoge_Opened)
            findViewById<TextView>(com.cylerix.android.keepsafe.R.id.switch_usage).setTextColor(resources.getColor(com.skyunion.android.base.R.color.t3))
        }

        // handleOpenPermission checks the listener permission live, so the decision does not
        // depend on the snapshot list.
        findViewById<Button>(com.cylerix.android.keepsafe.R.id.btnOpen).setOnClickListener {
            recordUpEvent("InformationProtection_Open_Click")
            handleOpenPermission(permissionList)
        }

        findViewById<LinearLayout>(com.cylerix.android.keepsafe.R.id.layout_bgPop).setOnClickListener {
            openBackgroundPopSettings(this)
            // Shows the back-pop floating hint 500 ms after the settings page is requested.
            BaseApp.postDelayed(Runnable {
                FloatWindow.showPermissionViewBackPop(this)
            }, 500)
        }
        findViewById<LinearLayout>(com.cylerix.android.keepsafe.R.id.layout_alertWin).setOnClickListener {
            // The result for request code 101 arrives in onActivityResult, which only disposes the
            // subscription and does not refresh the panel.
            PermissionsHelper.requestOverlayPermission(this, 101, false)
        }
        findViewById<LinearLayout>(com.cylerix.android.keepsafe.R.id.layout_usage).setOnClickListener {
            if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
                showNotifyAccessGuide()
            } else {
                completeNotifyAccessSetup()
            }
        }
    }

    /**
     * finish() removes this screen from the back stack, so Back from the protection screen does
     * not return here.
     */
    private fun completeNotifyAccessSetup() {
        SPHelper.getInstance().putBoolean("information_protection_switch_on", true)
        recordUpEvent("InformationProtection_Notifyaccess_Opened")
        startActivity(Intent(this,InformationProtectionActivity::class.java))
        finish()
    }

    /**
     * guidePending is set before the delayed runnable runs, so a quick onRestart can cancel the
     * poll start. statusText is assigned before showPermissionView is called.
     */
    private fun showNotifyAccessGuide() {
        CleanPermissionHelper.openNotificationListenerSettings(this, 300)
        guidePending = true
        BaseApp.postDelayed(Runnable {
            recordUpEvent("InformationProtection_NotifyaccessGuide_Show")
            FloatWindow.statusText = "InformationProtection_NotifyaccessGuide_Light_Click"
            FloatWindow.showPermissionView(BaseApp.getInstance().getContext())
            if (guidePending && !isFinishing) {
                startPermissionPolling()
            }
        }, 500)
    }

    /**
     * Called when the user comes back from settings, or when the poll's intent brings this
     * activity forward. It stops polling, then completes setup through IntentUtil if access is now
     * held.
     */
    override fun onRestart() {
        super.onRestart()
        guidePending = false
        if (pollTimer != null) {
            pollTimer?.cancel()
            pollTimer = null
        }
        FloatWindow.dismissPermissionViewDelayed(BaseApp.getInstance().getContext())
        if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE) ) {
            recordUpEvent("InformationProtection_Notifyaccess_Opened")
            SPHelper.getInstance().putBoolean("information_protection_switch_on", true)
            IntentUtil.openInformationProtection(this)
            finish()
        }
    }

    /**
     * Checks the permission on a Timer thread with no initial delay and then every 1000 ms. The
     * null check keeps a repeated guide from starting a second timer. On the first check that
     * finds access held, the timer cancels itself and starts this activity class so that onRestart
     * can finish the setup.
     */
    private fun startPermissionPolling() {
        if (pollTimer == null) {
            pollTimer = Timer()
            pollTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
                        FloatWindow.dismissPermissionViewDelayed(this@InformationProtectionEnableActivity)
                        if (pollTimer != null) {
                            pollTimer?.cancel()
                            pollTimer = null
                        }
                        val intent = Intent(this@InformationProtectionEnableActivity, this@InformationProtectionEnableActivity::class.java)
                        startActivity(intent)
                    }
                }
            }, 0, 1000)
        }
    }

    private fun handleOpenPermission(permissionList: ArrayList<String>) {
        if (!PermissionsHelper.hasPermissions(this, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) {
            showNotifyAccessGuide()
        } else {
            completeNotifyAccessSetup()
        }
    }

    /**
     * Nulling the field after dispose makes repeated calls do nothing.
     */
    private fun disposeSubscription() {
        subscription?.dispose()
        subscription = null
    }

    /**
     * The timer is cancelled before teardown so the poll cannot fire or start an activity after
     * this instance is destroyed.
     */
    override fun onDestroy() {
        guidePending = false
        pollTimer?.cancel()
        pollTimer = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.log("FloatingBall onActivityResult")
        disposeSubscription()
    }
}
