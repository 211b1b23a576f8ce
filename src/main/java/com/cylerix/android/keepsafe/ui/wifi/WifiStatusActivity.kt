/*
 * Drives the WiFi safety screen: WiFi state events from RxBus, clicks and presenter callbacks
 * decide whether it shows an Open WiFi prompt, a scan animation, or a result area with network
 * name, protected time, speed and a safe/risk/not-scanned status. Any action that needs the
 * network first goes through a location gate (requestWifiPermissions or startWifiFlow), which
 * checks location service and permission, records analytics, and either asks for what is missing
 * or opens WifiSafeguardActivity. pendingClickId remembers which action entered the gate so
 * onPermissionsGranted can replay it, and serviceTipAction and locationTipAction remember which
 * "enable" event to send once that grant arrives. waitingWifiSafeguard and pendingScanAfterEnable
 * hold back WiFi events until the safeguard result or the WiFi enable arrives. Per-network data
 * such as start time, duration, speed, max speed and safe IPs is kept in SPHelper, mostly under
 * keys built from the SSID.
 */
package com.cylerix.android.keepsafe.ui.wifi

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.command.WifiStateCommand
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.event.WifiProtectSpeedEvent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonBomTipDialog
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsafe.ui.dialog.WifiPermissionStepDialog
import com.cylerix.android.keepsafe.ui.dialog.WifiPermissionTipDialog
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.WifiAdmin
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.FileUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.NetworkUtils
import com.skyunion.android.base.utils.ObjectUtils
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.TimeUtil
import com.yanzhenjie.permission.RationaleListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_wifi_status.*

class WifiStatusActivity : BaseActivity(), View.OnClickListener, CommonBomTipDialog.OnBtnCallBack, CommonDialog.OnBtnCallBack, WifiSafeScanView.OnScanCallBack, WifiSafeguardContract.View {
    override fun getLayoutId(): Int {
        // The layout comes from the com.ikeepapps R class; the ids that onClick compares against
        // come from that same class.
        return com.ikeepapps.android.novasecurity.R.layout.activity_wifi_status
    }

    // True only when both location service and permission were missing and the tip dialog path
    // ran; clearPendingLocationTip uses it to choose between the "Permission_..._enable" and the
    // plain "..._enable" event names.
    private var needPermissionRequest = false
    // One-second poll started by startPermissionPolling; it is cancelled once both grants are
    // present, or in onDestroy.
    private var permissionTimer: Timer? = null
    // Id of the action waiting on location grants, or -1 for none; R.id.safescanview marks a risk
    // reported during a scan, and onPermissionsGranted replays the matching flow.
    private var pendingClickId = -1
    // Last value passed to onRiskFound, kept so the risk flow can be replayed with the same code
    // after a grant.
    private var riskType = 0
    // Source of the pending service request: 0 nearby from result, 1 Open WiFi button, 2 nearby
    // from the disconnected button, 3 result disconnect, 4 scanning risk, -1 none;
    // clearLocationServiceTip resets it after sending its event.
    private var serviceTipAction = -1
    // Same code set as serviceTipAction, but for the location permission; it is consumed by
    // clearLocationTip or clearPendingLocationTip.
    private var locationTipAction = -1


    // Created in initData; every check here treats a null value the same as WiFi being off.
    private var wifiAdmin: WifiAdmin? = null
    // Danger dialog built by showUnusualDialog; its callback data is the danger type.
    private var bomTipDialog: CommonBomTipDialog? = null
    private var presenter: WifiSafeguardContract.Presenter? = null
    // Counts onSpeedUpdate calls; only the tenth call reports a speed event.
    private var speedUpdateCount = 0
    private var stopScanDialog: CommonDialog? = null
    // Incremented by each updateWifiNameAndTime; once above 0, a connected event shows the
    // not-scanned result instead of starting a new scan.
    private var scanCount = 0
    // Set when WifiSafeguardActivity is launched and cleared in handleWifiSafeguardResult; while
    // it is set, connected events are ignored so they do not overwrite the coming result.
    private var waitingWifiSafeguard = false
    // Set when a flow has to turn WiFi on first; the next enabled event clears it and continues
    // into openWifiSafeguard.
    private var pendingScanAfterEnable: Boolean = false
    private var permissionTipDialog: WifiPermissionTipDialog? = null
    private var permissionStepDialog: WifiPermissionStepDialog? = null

    // Registers every click target on this activity and subscribes to WifiStateCommand events for
    // the activity's lifetime.
    override fun initListener() {
        recordUpEvent("WiFi_Scanning_Show")
        //click
        findViewById<Button>(R.id.btn_wifi_open)?.setOnClickListener(this)
        findViewById<Button>(R.id.btn_wifi_share_device)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_speed)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_close_wifi)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_safe_scan)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_speed_scan)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_nearby_wifi)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wifi_status)?.setOnClickListener(this)

        // 扫描状态变化回调
        safescanview?.setOnScanCallBack(this)

        // bindToLifecycle ends the subscription with the activity; observing on the main thread
        // lets the handlers touch views directly. The empty error consumer means an error ends the
        // stream without crashing.
        RxBus.getInstance().toFlowable(WifiStateCommand::class.java)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ o ->
                    when ((o as WifiStateCommand).type) {
                        "type_wifi_enabled" -> {
                            L.log("scanSafe--TYPE_WIFI_ENABLED")
                            refreshWifiState()
                            // refreshWifiState runs first, so the screen reflects the enabled
                            // state before the deferred safeguard launch.
                            if (pendingScanAfterEnable) {
                                pendingScanAfterEnable = false
                                openWifiSafeguard()
                            }
                        }
                        "type_wifi_disabled" -> refreshWifiState()
                        "type_wifi_disconnected" -> L.log("scanSafe--TYPE_WIFI_DISCONNECTED")
                        "type_wifi_connected" -> {
                            L.log("scanSafe--TYPE_WIFI_CONNECTED111")
                            // The safeguard screen's result decides the UI here, so this reconnect
                            // is skipped.
                            if (waitingWifiSafeguard) {
                                // 等待WifiSafeguardActivity返回结果
                                return@subscribe
                            }
                            // Example: after one shown result scanCount is 1, so a reconnect marks
                            // the network not scanned rather than animating a fresh scan.
                            if (scanCount > 0) {
                                setRiskStatusUi(2)
                                updateWifiNameAndTime()
                                safescanview?.setVisibility(View.GONE)
                                showScanResultArea()
                            } else {
                                startScan()
                            }
                        }
                        "type_scan_results_available" ->{
                            L.log("scanSafe--TYPE_SCAN_RESULTS_AVAILABLE")
                        }
                    }
                }, {
                })
    }

    // 显示扫描结果区域
    private fun showScanResultArea() {
        // Records the show event only when the area changes to visible, so repeated results on a
        // visible area do not log again.
        if (rl_wifi_status == null || rl_wifi_status.visibility != View.VISIBLE) {
            recordUpEvent("WiFi_MainPage_Result_Show")
            rl_wifi_status?.visibility = View.VISIBLE
        }
    }

    // 每秒检查定位服务和定位权限的状态，并更新权限步骤弹窗
    private fun startPermissionPolling() {
        // Cancels any earlier timer so that only one poll runs at a time.
        try {
            permissionTimer?.cancel()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        // The task runs on the Timer's own thread, first with no delay and then every 1000 ms,
        // until it cancels itself or onDestroy cancels it.
        permissionTimer = Timer()
        permissionTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (isFinishing) {
                    return
                }
                // needCount is the number of missing grants, 0 to 2; for example, service on and
                // permission off gives 1, which is passed to the step dialog.
                var needCount = 0
                val isServiceGranted = PermissionsHelper.isLocationServiceEnabled(this@WifiStatusActivity)
                val isLocationGranted = hasLocationPermission()
                if (!isServiceGranted) needCount++
                if (!isLocationGranted) needCount++
                if (isServiceGranted && isLocationGranted) {
                    clearLocationServiceTip()
                    clearLocationTip()
                    permissionTimer?.cancel()
                    permissionTimer = null
                    permissionStepDialog?.dismissStep()
                    return
                }
                // The step dialog is only updated while it is showing; the local copy keeps the
                // null check and the calls on one reference.
                val dialog = permissionStepDialog
                if (dialog != null && dialog.isShowing) {
                    if (isServiceGranted) {
                        clearLocationServiceTip()
                        dialog.markGranted("PERMISSION_SERVICE")
                    } else {
                        dialog.markDenied("PERMISSION_SERVICE")
                    }
                    if (isLocationGranted) {
                        clearLocationTip()
                        dialog.markGranted("PERMISSION_LOCATION")
                    } else {
                        dialog.markDenied("PERMISSION_LOCATION")
                    }
                    dialog.updateStatus(needCount)
                }
            }
        }, 0, 1000)
    }

    private fun clearLocationTip() {
        // Sends the permission-enabled event that matches the action that asked, then resets to -1
        // so later polls do not send it again; -1 and other codes do nothing.
        when (locationTipAction) {
            0 -> {
                recordUpEvent("WiFiSafety_Result_WiFi_Nearby_Permission_Location_enable")
                locationTipAction = -1
            }
            1 -> {
                recordUpEvent("WiFiSafety_OpenWifi_Permission_Location_enable")
                locationTipAction = -1
            }
            2 -> {
                recordUpEvent("WiFiSafety_Disconnect_WiFi_Nearby_Permission_Location_enable")
                locationTipAction = -1
            }
            3 -> {
                recordUpEvent("WiFiSafety_Result_Disconnect_Permission_Location_enable")
                locationTipAction = -1
            }
            4 -> {
                recordUpEvent("WiFiSafety_Scanning_Risk_Change_Permission_Location_enable")
                locationTipAction = -1
            }
        }
    }

    // Same pattern as clearLocationTip, for the location service code.
    private fun clearLocationServiceTip() {
        when (serviceTipAction) {
            0 -> {
                recordUpEvent("WiFiSafety_Result_WiFi_Nearby_Permission_Location_Service_enable")
                serviceTipAction = -1
            }
            1 -> {
                recordUpEvent("WiFiSafety_OpenWifi_Permission_Location_Service_enable")
                serviceTipAction = -1
            }
            2 -> {
                recordUpEvent("WiFiSafety_Disconnect_WiFi_Nearby_Permission_Location_Service_enable")
                serviceTipAction = -1
            }
            3 -> {
                recordUpEvent("WiFiSafety_Result_Disconnect_Permission_Location_Service_enable")
                serviceTipAction = -1
            }
            4 -> {
                recordUpEvent("WiFiSafety_Scanning_Risk_Change_Permission_Location_Service_enable")
                serviceTipAction = -1
            }
        }
    }

    private fun hasLocationPermission(): Boolean {
        // Asks PermissionsHelper about the coarse and fine location permissions together; the same
        // pair is requested below.
        return PermissionsHelper.hasPermissions(this, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
    }

    private fun requestLocationPermission(listener: RationaleListener) {
        PermissionsHelper.requestPermissions(this, listener, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
    }

    // Sets the prompt for the current WiFi state: WiFi off hides the result area and shows the
    // Open WiFi button; WiFi on keeps the prompt and switches the button to the nearby label
    // through showWifiDisconnected.
    private fun refreshWifiState() {
        val isWifiEnable = wifiAdmin != null && wifiAdmin!!.isWifiEnabled
        if (!isWifiEnable) {
            findViewById<RelativeLayout>(R.id.rl_wifi_status)?.visibility = View.GONE
        }
        // Stops the opening animation that the gate flows start before calling openWifi.
        findViewById<ImageView>(R.id.iv_wifi_open)?.let {
            val drawable = it.background as AnimationDrawable
            if (drawable.isRunning) {
                drawable.stop()
            }
        }

        if (!isWifiEnable) {
            findViewById<RelativeLayout>(R.id.rl_open_wifi)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_wifi_open)?.text = getString(com.android.skyunion.bonus.R.string.WiFiSafety_OpenWiFi)
            recordUpEvent("WiFi_Nonelink_Show")
        } else {
            findViewById<RelativeLayout>(R.id.rl_open_wifi)?.visibility = View.VISIBLE
            showWifiDisconnected()
        }
    }

    // With WiFi on, compares the stored safe_wifi_name with the current SSID; a different network
    // gets a new name and a fresh start time, and always starts a scan when a network is
    // available.
    override fun initData() {
        wifiAdmin = WifiAdmin(this@WifiStatusActivity)
        if (wifiAdmin != null && wifiAdmin!!.isWifiEnabled) {
            val wifiName = SPHelper.getInstance().getString("safe_wifi_name", null as String?)
            val isSame = ObjectUtils.isNotEmpty(wifiName) && wifiName == wifiAdmin?.ssid
            if (!isSame) {
                SPHelper.getInstance().put("safe_wifi_name", wifiAdmin?.ssid)
                SPHelper.getInstance().put("safe_wifi_start_time", System.currentTimeMillis())
            }
            if (NetworkUtils.isNetworkAvailable(this@WifiStatusActivity)) {
                if (isSame) {
                    // is_need_scan defaults to true, so on the same network the first visit scans
                    // once and then stores false; later visits start no scan here.
                    val isNeedScan = SPHelper.getInstance().getBoolean("is_need_scan", true)
                    if (isNeedScan) {
                        startScan()
                        SPHelper.getInstance().put("is_need_scan", false)
                    }
                } else {
                    // 不同，跳到Scanning页面，发起扫描操作
                    startScan()
                }
            } else {
                // No usable network while WiFi is on: the button is switched to the nearby label.
                showWifiDisconnected()
            }
        } else {
            findViewById<Button>(R.id.btn_wifi_open)?.text = getString(com.android.skyunion.bonus.R.string.WiFiSafety_OpenWiFi)
        }
    }

    // Shows the scan animation and hides the Open WiFi prompt; scan callbacks then arrive through
    // OnScanCallBack.
    private fun startScan() {
        recordUpEvent("WiFiSafety_Scanning_Show")
        wifiAdmin?.ssid
        safescanview?.startAnimation()
        if (rl_open_wifi != null) {
            rl_open_wifi.visibility = View.GONE
        }
    }

    override fun initPresenter() {
        presenter = WifiSafeguardPresenter(applicationContext, this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Clears the first-visit flag on every open of this screen.
        SPHelper.getInstance().put("is_first_to_wifi", false)
        hasStoragePermission()

        rootLayout?.setBackgroundColor(resources.getColor(com.ikeepapps.android.novasecurity.R.color.gradient_blue_start))

        titleBar?.setBackgroundColorResource(resources.getColor(com.ikeepapps.android.novasecurity.R.color.gradient_blue_start))
        titleBar?.setSubPageTitle(com.android.skyunion.bonus.R.string.WiFiSafety)
        safescanview?.setTopShow()
        // The scan view starts hidden and is revealed through its own animation calls.
        safescanview?.visibility = View.GONE
    }

    // Actions that need the network store pendingClickId before entering the gate, so a later
    // grant can replay them.
    override fun onClick(v: View?) {
        when (v?.id) {
            com.ikeepapps.android.novasecurity.R.id.btn_wifi_open -> {
                pendingClickId = com.ikeepapps.android.novasecurity.R.id.btn_wifi_open
                // 点击Open WiFi按钮
                if (getString(com.android.skyunion.bonus.R.string.text_view_wifi_nearby) == findViewById<Button>(R.id.btn_wifi_open)?.text) {
                    recordUpEvent("WiFiSafety_Disconnect_WiFi_Nearby_Click")
                } else if (getString(com.android.skyunion.bonus.R.string.WiFiSafety_OpenWiFi) == findViewById<Button>(R.id.btn_wifi_open)?.text) {
                    recordUpEvent("WiFiSafety_OpenWifi_Click")
                }
                requestWifiPermissions()
            }
            com.ikeepapps.android.novasecurity.R.id.btn_wifi_share_device -> {
                // 查看设备信息
                recordUpEvent("WiFi_MainPage_Result_Device")
                openActivity(WifiShareInfoActivity::class.java)
            }
            com.ikeepapps.android.novasecurity.R.id.tv_close_wifi -> {
                pendingClickId = com.ikeepapps.android.novasecurity.R.id.tv_close_wifi
                // Disconnect
                recordUpEvent("WiFiSafety_Result_Disconnect_Click")
                startWifiFlow(false)
            }
            // ll_speed opens the presenter's speed page, while tv_speed_scan launches
            // WifiSpeedActivity with request code 790.
            com.ikeepapps.android.novasecurity.R.id.ll_speed -> {
                // SpeedTest
                startSpeedTest(true)
            }
            com.ikeepapps.android.novasecurity.R.id.rl_safe_scan -> {
                // security check
                recordUpEvent("WiFi_MainPage_SecurityCheck_Click")
                startScan()
            }
            com.ikeepapps.android.novasecurity.R.id.tv_speed_scan -> {
                // Speed Test
                recordUpEvent("WiFi_MainPage_Speedtest_Click")
                startSpeedTest(false)
            }
            com.ikeepapps.android.novasecurity.R.id.tv_nearby_wifi -> {
                pendingClickId = com.ikeepapps.android.novasecurity.R.id.tv_nearby_wifi
                // WiFi Nearby
                recordUpEvent("WiFiSafety_Result_WiFi_Nearby_Click")
                startWifiFlow(true)
            }
            com.ikeepapps.android.novasecurity.R.id.tv_wifi_status -> {
                // Not Scanned
                if (getString(com.android.skyunion.bonus.R.string.text_not_scanned) == findViewById<TextView>(R.id.tv_wifi_status)?.text) {
                    recordUpEvent("WiFiSafety_Result_Not_Scanned_Click")
                    startScan()
                }
            }
        }
    }

    // Location gate for the Open WiFi button, which serves two roles depending on its label;
    // action codes 1 or 2 are recorded only for what is missing.
    private fun requestWifiPermissions() {
        val isOpenWifi = getString(com.android.skyunion.bonus.R.string.WiFiSafety_OpenWiFi) == findViewById<Button>(R.id.btn_wifi_open)?.text
        val isServiceGranted = PermissionsHelper.isLocationServiceEnabled(this)
        val isLocationGranted = hasLocationPermission()
        if (isOpenWifi) {
            serviceTipAction = if (!isServiceGranted) 1 else -1
            locationTipAction = if (!isLocationGranted) 1 else -1
        } else {
            serviceTipAction = if (!isServiceGranted) 2 else -1
            locationTipAction = if (!isLocationGranted) 2 else -1
        }
        when {
            !isServiceGranted && !isLocationGranted -> {
                needPermissionRequest = true
                recordUpEvent(if (isOpenWifi) "WiFiSafety_OpenWifi_Permission_Show" else "WiFiSafety_Disconnect_WiFi_Nearby_Permission_Show")
                showPermissionTipDialog()
                startPermissionPolling()
            }
            !isServiceGranted -> {
                needPermissionRequest = false
                recordUpEvent(if (isOpenWifi) "WiFiSafety_OpenWifi_Location_Service_Apply" else "WiFiSafety_Disconnect_WiFi_Nearby_Service_Apply")
                PermissionsHelper.requestLocationService(this, 791)
            }
            !isLocationGranted -> {
                needPermissionRequest = false
                recordUpEvent(if (isOpenWifi) "WiFiSafety_OpenWifi_Location_Apply" else "WiFiSafety_Disconnect_WiFi_Nearby_Location_Apply")
                requestLocationPermission(getRationaleListener())
            }
            else -> {
                // Nearby label: with WiFi on, the safeguard screen opens now; with WiFi off, WiFi
                // is turned on and the enabled event opens it later.
                if (getString(com.android.skyunion.bonus.R.string.text_view_wifi_nearby) == findViewById<Button>(R.id.btn_wifi_open)?.text) {
                    if (wifiAdmin != null && wifiAdmin!!.isWifiEnabled) {
                        openWifiSafeguard()
                    } else {
                        pendingScanAfterEnable = true
                        findViewById<ImageView>(R.id.iv_wifi_open)?.let {
                            (it.background as AnimationDrawable).start()
                        }
                        wifiAdmin?.openWifi()
                    }
                } else if (getString(com.android.skyunion.bonus.R.string.WiFiSafety_OpenWiFi) == findViewById<Button>(R.id.btn_wifi_open)?.text) {
                    // Open WiFi label: only turns WiFi on; the enabled event then refreshes the
                    // prompt.
                    if (wifiAdmin == null || !wifiAdmin!!.isWifiEnabled) {
                        findViewById<ImageView>(R.id.iv_wifi_open)?.let {
                            (it.background as AnimationDrawable).start()
                        }
                        wifiAdmin?.openWifi()
                    }
                }

            }
        }
    }

    // Location gate for result-area actions and scan risks. The action code is 0 when isNearby, 3
    // when there is no riskCode (disconnect link), and otherwise 4. For example, onRiskFound(5)
    // with the service off gives serviceTipAction 4 and the Risk_Change service event.
    private fun startWifiFlow(isNearby: Boolean, riskCode: Int? = null) {
        val isServiceGranted = PermissionsHelper.isLocationServiceEnabled(this)
        val isLocationGranted = hasLocationPermission()
        serviceTipAction = if (!isServiceGranted) {
            when {
                isNearby -> 0
                riskCode == null -> 3
                else -> 4
            }
        } else -1
        locationTipAction = if (!isLocationGranted) {
            when {
                isNearby -> 0
                riskCode == null -> 3
                else -> 4
            }
        } else -1
        when {
            !isServiceGranted && !isLocationGranted -> {
                needPermissionRequest = true
                when {
                    isNearby -> recordUpEvent("WiFiSafety_Result_WiFi_Nearby_Permission_Show")
                    riskCode != null -> recordUpEvent("WiFiSafety_Scanning_Risk_Change_Permission_Show")
                    else -> recordUpEvent("WiFiSafety_Result_Disconnect_Permission_Show")
                }
                showPermissionTipDialog()
                startPermissionPolling()
            }
            !isServiceGranted -> {
                needPermissionRequest = false
                when {
                    isNearby -> recordUpEvent("WiFiSafety_Result_WiFi_Nearby_Service_Apply")
                    riskCode == null -> recordUpEvent("WiFiSafety_Result_Disconnect_Service_Apply")
                    else -> recordUpEvent("WiFiSafety_Scanning_Risk_Change_Service_Apply")
                }
                PermissionsHelper.requestLocationService(this, 791)
            }
            !isLocationGranted -> {
                needPermissionRequest = false
                when {
                    isNearby -> recordUpEvent("WiFiSafety_Result_WiFi_Nearby_Location_Apply")
                    riskCode == null -> recordUpEvent("WiFiSafety_Result_Disconnect_Location_Apply")
                    else -> recordUpEvent("WiFiSafety_Scanning_Risk_Change_Location_Apply")
                }
                requestLocationPermission(getRationaleListener())
            }
            else -> {
                if (wifiAdmin != null && wifiAdmin!!.isWifiEnabled) {
                    // Only the risk path shows the count before leaving; a null riskCode becomes
                    // 0, which showRiskCount displays as safe.
                    if (pendingClickId == R.id.safescanview) {
                        showRiskCount(riskCode ?: 0)
                    }
                    openWifiSafeguard()
                } else {
                    pendingScanAfterEnable = true
                    findViewById<ImageView>(R.id.iv_wifi_open)?.let {
                        (it.background as AnimationDrawable).start()
                    }
                    wifiAdmin?.openWifi()
                }
            }
        }
    }

    private fun openWifiSafeguard() {
        // Set before launching so that connected events during the safeguard screen are ignored;
        // request 789 routes the result to handleWifiSafeguardResult.
        waitingWifiSafeguard = true
        startActivityForResult(Intent(this, WifiSafeguardActivity::class.java), 789)
    }

    // Two-step permission help: the tip dialog's action opens location service settings, and 100
    // ms later the step dialog appears, which startPermissionPolling keeps updated.
    private fun showPermissionTipDialog() {
        permissionTipDialog = WifiPermissionTipDialog()
        if (!isFinishing) {
            permissionTipDialog?.show(supportFragmentManager)
        }
        permissionTipDialog?.setOnActionClick {
            permissionTipDialog?.dismissTip()
            PermissionsHelper.openLocationServiceSettings(this)
            // The delayed block checks isFinishing, since the activity may close while settings
            // are open.
            BaseApp.postDelayed(Runnable {
                if (isFinishing) {
                    return@Runnable
                }
                permissionStepDialog = WifiPermissionStepDialog()
                if (!isFinishing) {
                    permissionStepDialog?.show(supportFragmentManager)
                }
                permissionStepDialog?.setOnActionClick {
                    val isServiceGranted = PermissionsHelper.isLocationServiceEnabled(this)
                    val isLocationGranted = hasLocationPermission()
                    // Each step click handles one missing grant, service first, then the
                    // permission.
                    if (!isServiceGranted) {
                        PermissionsHelper.openLocationServiceSettings(this)
                        return@setOnActionClick
                    }
                    if (!isLocationGranted) {
                        requestLocationPermission(getRationaleListener())
                        return@setOnActionClick
                    }
                }
            }, 100)
        }
    }

    // The three scan view callbacks below are forwarded to the presenter, which drives scanning
    // and speed work.
    override fun onWifiScanStart() {
        // 进入扫描WiFi页面，发起请求
        presenter?.startScanning()
    }

    override fun onWifiScanStop() {
        // 退出WiFi扫描页面
        presenter?.stopScanning()
    }

    override fun onSpeedTestRequest() {
        // 开始测速
        presenter?.requestSpeedTest()
    }

    override fun stopScanAnimation() {
        safescanview?.stopAnimation()
    }

    override fun showSafeResult() {
        // 扫描结果：0 、Safe
        // 扫描结果：大于0，Risk
        showRiskCount(0)
    }

    // Stores the click id and risk code so onPermissionsGranted can replay this exact flow, then
    // enters the gate.
    override fun onRiskFound(type: Int) {
        pendingClickId = R.id.safescanview
        riskType = type
        startWifiFlow(false, type)
    }

    // Only exactly 0 shows the safe status; any other value is written to the red dot and shows
    // the risk status. In both cases the name, time and speed are refreshed and the result area is
    // shown.
    override fun showRiskCount(noCount: Int) {
        // 扫描结果：<=0 、 Safe
        // 扫描结果：>0 Risk
        if (rl_open_wifi != null) {
            rl_open_wifi.visibility = View.GONE
        }

        if (noCount == 0) {
            setRiskStatusUi(0)
        } else {
            tv_reddot.text = noCount.toString()
            setRiskStatusUi(1)
        }
        // 更新wifi
        updateWifiNameAndTime()
        safescanview?.visibility = View.GONE

        showScanResultArea()
    }

    // Status codes: 0 safe, 1 risk, 2 not scanned. Setting the paint flags to 0 removes the
    // underline that the not-scanned state adds.
    private fun setRiskStatusUi(type: Int) {
        when (type) {
            0 -> {
                // Safe
                tv_wifi_status?.text = getString(com.android.skyunion.bonus.R.string.text_safe)
                tv_wifi_status?.setTextColor(ContextCompat.getColor(this, com.skyunion.android.base.R.color.t5))
                tv_wifi_status?.paint?.flags = 0
                tv_reddot?.visibility = View.GONE
                tv_close_wifi?.visibility = View.GONE
                // 记录安全WiFi的ip
                saveWifiIp()
            }
            1 -> {
                // Risk
                tv_wifi_status?.text = getString(com.android.skyunion.bonus.R.string.text_risk)
                tv_wifi_status?.setTextColor(ContextCompat.getColor(this, com.ikeepapps.android.novasecurity.R.color.wifi_status_risk))
                tv_wifi_status?.paint?.flags = 0
                tv_reddot?.visibility = View.VISIBLE
                // The Disconnect link event is recorded only when the link changes from hidden to
                // visible.
                if (tv_close_wifi == null || tv_close_wifi.visibility != View.VISIBLE) {
                    recordUpEvent("WiFiSafety_Result_Disconnect_Show")
                    tv_close_wifi?.visibility = View.VISIBLE
                    tv_close_wifi?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
                }
            }
            2 -> {
                recordUpEvent("WiFiSafety_Result_Not_Scanned_Show")
                tv_wifi_status?.text = getString(com.android.skyunion.bonus.R.string.text_not_scanned)
                tv_wifi_status?.setTextColor(ContextCompat.getColor(this, com.ikeepapps.android.novasecurity.R.color.wifi_status_no_scan))
                tv_wifi_status?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
                tv_reddot?.visibility = View.GONE
                tv_close_wifi?.visibility = View.GONE
            }
        }
    }

    // Reads the IP as an int from a fresh WifiAdmin, skips 0, and appends it to the stored
    // safe_wifi_ip array only when it is not already there, so the array holds no duplicates.
    private fun saveWifiIp() {
        val ip = WifiAdmin(this).ipAddress
        if (ip != 0) {
            val ipArray: Array<Int> = SPHelper.getInstance().getObject("safe_wifi_ip", Array<Int>::class.java) ?: emptyArray()
            val ipList = ipArray.toMutableList()
            if (!ipList.contains(ip)) {
                ipList.add(ip)
                SPHelper.getInstance().putObject("safe_wifi_ip", ipList.toTypedArray())
            }
        }
    }

    @SuppressLint("StringFormatMatches", "StringFormatInvalid")
    private fun updateWifiNameAndTime() {
        findViewById<RelativeLayout>(R.id.rl_open_wifi)?.visibility = View.GONE
        scanCount++
        var ssid = wifiAdmin?.ssid ?: ""
        // "<unknown ssid>" is what Android reports when the SSID cannot be read, so the name is
        // hidden in that case as well as when it is empty.
        if (!ObjectUtils.isEmpty(ssid) && "<unknown ssid>" != ssid) {
            tv_wifi_name?.visibility = View.VISIBLE
            tv_wifi_name?.text = ssid
        } else {
            tv_wifi_name?.visibility = View.GONE
        }
        val wifiName = SPHelper.getInstance().getString("safe_wifi_name", null as String?)
        // A different SSID than the stored one restarts the protected time from now.
        if (!(ObjectUtils.isNotEmpty(wifiName) && wifiName == ssid)) {
            SPHelper.getInstance().put("safe_wifi_name", ssid)
            SPHelper.getInstance().put("safe_wifi_start_time", System.currentTimeMillis())
        }
        val wifiStartTime = SPHelper.getInstance().getLong("safe_wifi_start_time", System.currentTimeMillis())
        val nowDuration = System.currentTimeMillis() - wifiStartTime
        // Total equals the stored per-SSID duration plus time since start. If getMinutes gives 0,
        // the text shows 1 min; if it gives 130 and getHours gives 2, the hour format shows 2 and
        // 10.
        val duration = SPHelper.getInstance().getLong("safe_wifi_duration$ssid", 0L) + nowDuration
        L.log("TYPE_OVER---ssid=${ssid},wifiName:$wifiName,nowDuration:$nowDuration,duration:$duration")
        val durationMin = TimeUtil.getMinutes(duration)
        when {
            durationMin < 1 -> {
                tv_safe_time?.text = getString(com.android.skyunion.bonus.R.string.WiFiSafety_min, 1)
            }
            durationMin < 60 -> {
                tv_safe_time?.text = getString(com.android.skyunion.bonus.R.string.WiFiSafety_min, durationMin)
            }
            else -> {
                val durationHour = TimeUtil.getHours(duration)
                tv_safe_time?.text = getString(
                        com.android.skyunion.bonus.R.string.WiFiSafety_Protected3,
                        durationHour,
                        durationMin - durationHour * 60
                )
            }
        }
        // 通知栏
        sendBroadcast(Intent("wifi_safe_notification_update"))
        RemoteViewManager.removeSecurityNotification(2)
        // The speed is stored under the bare SSID key by onSpeedResult; with none stored, a
        // placeholder is shown and a speed page is opened through the presenter.
        var speed = SPHelper.getInstance().getLong(ssid, 0L)
        if (speed > 0) {
            onSpeedUpdate(speed)
        } else {
            tv_speed?.text = "- -"
            startSpeedTest(true)
        }
    }

    override fun showDangerDialog(dangerType: Int) {
        showUnusualDialog(dangerType)
    }

    // Maps danger types 4, 5, 7 and 8 to their content and show events; any other type uses the
    // disconnect prompt and records no event. The type also becomes the dialog's callback data.
    private fun showUnusualDialog(dangerType: Int) {
        val stringIds = when (dangerType) {
            4 -> {
                recordUpEvent("WiFiSafety_UnusualDialoge1_Show")
                com.android.skyunion.bonus.R.string.WiFiSafety_DangerousContent1
            }
            5 -> {
                recordUpEvent("WiFiSafety_UnusualDialoge2_Show")
                com.android.skyunion.bonus.R.string.WiFiSafety_DangerousContent2
            }
            7 -> {
                recordUpEvent("WiFiSafety_UnusualDialoge3_Show")
                com.android.skyunion.bonus.R.string.WiFiSafety_DangerousContent3
            }
            8 -> {
                recordUpEvent("WiFiSafety_UnusualDialoge4_Show")
                com.android.skyunion.bonus.R.string.WiFiSafety_DangerousContent4
            }
            else -> com.android.skyunion.bonus.R.string.WiFiSafety_WhethertoDisconnect
        }
        val content = getString(stringIds)
        bomTipDialog = CommonBomTipDialog()
        bomTipDialog?.setContent(content)
        val confirmText = getString(com.android.skyunion.baseui.R.string.WiFiSafety_Confirm)
        bomTipDialog?.setConfirmText(confirmText)
        bomTipDialog?.setCallbackData(dangerType)
        if (!isFinishing) {
            bomTipDialog?.show(supportFragmentManager)
        }
        bomTipDialog?.setCallBack(this)
    }

    // While scanning, back shows the stop dialog with type 3 instead of finishing.
    override fun onExitRequested() {
        if (safescanview != null && safescanview.isScanning()) {
            // 扫描操作中，再点返回按钮，弹提示框
            recordUpEvent("WiFiSafety_Scanning_Stop_Dialog_Show")
            showStopScanDialog(3)
        } else {
            finish()
        }
    }

    // Type 3 uses Content2, and any other type uses Content1; the type comes back to onConfirm as
    // callback data, where 3 cancels the scan.
    private fun showStopScanDialog(dialogType: Int) {
        val stringIds = when (dialogType) {
            3 -> com.android.skyunion.bonus.R.string.WiFiSafety_Content2
            else -> com.android.skyunion.bonus.R.string.WiFiSafety_Content1
        }
        val content = getString(stringIds)
        stopScanDialog = CommonDialog()
        stopScanDialog?.setContent(content)
        stopScanDialog?.setCallbackData(dialogType)
        if (!isFinishing) {
            stopScanDialog?.show(supportFragmentManager)
        }
        stopScanDialog?.setCallBack(this)
    }

    override fun onStop() {
        super.onStop()
        // The scan is paused only when the activity is finishing, so moving to the background
        // leaves it running.
        if (isFinishing) {
            safescanview?.pauseScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the poll so it does not keep running after the activity is gone.
        permissionTimer?.cancel()
        permissionTimer = null
    }

    override fun setScanAnimating(animating: Boolean) {
        safescanview?.setAnimating(animating)
    }

    override fun setSafeScanVisible(visible: Boolean) {
        safescanview?.setSafeVisible(visible)
    }

    override fun onSpeedUpdate(speed: Long) {
        // 显示网速
        runOnUiThread {
            var unit = FileUtils.getSizeUnit(speed)
            tv_speed?.text = FileUtils.getSizeValue(speed, "%.2f") + " " + unit + "/s"
            // The tenth call reports the speed divided by 1024; later calls do not report again.
            speedUpdateCount++
            if (speedUpdateCount == 10) {
                // 第10次更新时上报网速
                UpEventUtil.logBaseEvent(WifiProtectSpeedEvent(speed / 1024))
            }
        }
    }

    private fun startSpeedTest(isAnimation: Boolean) {
        // true opens the presenter's speed page; false launches WifiSpeedActivity, whose result
        // (790) reloads the stored speed.
        if (isAnimation) {
            presenter?.openSpeedPage()
        } else {
            startActivityForResult(Intent(this, WifiSpeedActivity::class.java), 790)
        }
    }

    override fun onSpeedResult(maxSpeed: Long) {
        // The latest result is stored under the SSID key that updateWifiNameAndTime and request
        // 790 read back.
        SPHelper.getInstance().put(wifiAdmin?.ssid, maxSpeed)
        saveMaxSpeed()
    }

    private fun saveMaxSpeed() {
        // Keeps the larger of the stored and presenter maximum under "wifi_max_speed" plus the
        // SSID; a missing presenter counts as 0, so nothing is written.
        val savedMaxSpeed = SPHelper.getInstance().getLong("wifi_max_speed" + wifiAdmin?.ssid, 0L)
        val maxSpeed = presenter?.getMaxSpeed() ?: 0L
        if (savedMaxSpeed < maxSpeed) {
            SPHelper.getInstance().put("wifi_max_speed" + wifiAdmin?.ssid, maxSpeed)
        }
    }

    // Data 2 disconnects the current network id, when connection info exists, and then always
    // finishes. Data 3 cancels the scan and finishes only when no safe_wifi_name is stored; other
    // values do nothing.
    override fun onConfirm(callbackData: Int?) {
        // 断开wifi
        if (callbackData == 2) {
            if (wifiAdmin != null) {
                val connectionInfo = wifiAdmin?.connectionInfo
                if (connectionInfo != null) {
                    val netId = connectionInfo.networkId
                    wifiAdmin?.disconnect(netId)
                }
            }
            finish()
        } else if (callbackData == 3) {
            recordUpEvent("WiFiSafety_Scanning_Stop_Dialog_Stop_Click")
            safescanview?.cancelScan()
            if (ObjectUtils.isEmpty(SPHelper.getInstance().getString("safe_wifi_name", null as String?))) {
                finish()
            }
        }
    }

    override fun onCancel(callbackData: Int?) {

    }

    override fun onSubmit(callbackData: Int?) {
        // Routes every submit to the disconnect branch, whatever its callback data.
        onConfirm(2)

    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        // Only the first granted permission is checked; a location grant sends the pending enable
        // event and replays the action in pendingClickId.
        var isLocationPermission = false
            var permission = grantPermissions[0]
            if ("android.permission.ACCESS_COARSE_LOCATION" == permission
                || "android.permission.ACCESS_FINE_LOCATION" == permission) {
                isLocationPermission = true
            }
        if (isLocationPermission) {
            clearPendingLocationTip()
            // For btn_wifi_open, the gate runs again and now reaches its all-granted branch; -1
            // matches nothing.
            when (pendingClickId) {
                com.ikeepapps.android.novasecurity.R.id.btn_wifi_open -> requestWifiPermissions()
                com.ikeepapps.android.novasecurity.R.id.tv_close_wifi -> startWifiFlow(false)
                com.ikeepapps.android.novasecurity.R.id.tv_nearby_wifi -> startWifiFlow(true)
                R.id.safescanview -> startWifiFlow(false, riskType)
            }
        }        
    }

    // Like clearLocationTip, but called from a runtime grant, so needPermissionRequest picks the
    // dialog-path or direct-request event name.
    private fun clearPendingLocationTip() {
        when (locationTipAction) {
            0 -> {
                recordUpEvent(if (needPermissionRequest) "WiFiSafety_Result_WiFi_Nearby_Permission_Location_enable" else "WiFiSafety_Result_WiFi_Nearby_Location_enable")
                locationTipAction = -1
            }
            1 -> {
                recordUpEvent(if (needPermissionRequest) "WiFiSafety_OpenWifi_Permission_Location_enable" else "WiFiSafety_OpenWifi_Location_enable")
                locationTipAction = -1
            }
            2 -> {
                recordUpEvent(if (needPermissionRequest) "WiFiSafety_Disconnect_WiFi_Nearby_Permission_Location_enable" else "WiFiSafety_Disconnect_WiFi_Nearby_Location_enable")
                locationTipAction = -1
            }
            3 -> {
                recordUpEvent(if (needPermissionRequest) "WiFiSafety_Result_Disconnect_Permission_Location_enable" else "WiFiSafety_Result_Disconnect_Location_enable")
                locationTipAction = -1
            }
            4 -> {
                recordUpEvent(if (needPermissionRequest) "WiFiSafety_Scanning_Risk_Change_Permission_Location_enable" else "WiFiSafety_Scanning_Risk_Change_Location_enable")
                locationTipAction = -1
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            789 -> handleWifiSafeguardResult(data)
            790 -> {
                // Speed is read from preferences under the SSID rather than from the returned
                // intent; 0 leaves the shown speed unchanged.
                val speed = SPHelper.getInstance().getLong(wifiAdmin?.ssid, 0L)
                if (speed > 0) {
                    onSpeedUpdate(speed)
                }
            }
            791 -> {
                // The service event is sent only if the service is now on; serviceTipAction is
                // left as is here.
                if (PermissionsHelper.isLocationServiceEnabled(this)) {
                    when (serviceTipAction) {
                        0 -> recordUpEvent("WiFiSafety_Result_WiFi_Nearby_Service_enable")
                        1 -> recordUpEvent("WiFiSafety_OpenWifi_Location_Service_enable")
                        2 -> recordUpEvent("WiFiSafety_Disconnect_WiFi_Nearby_Service_enable")
                        3 -> recordUpEvent("WiFiSafety_Result_Disconnect_Service_enable")
                        4 -> recordUpEvent("WiFiSafety_Scanning_Risk_Change_Service_enable")
                    }
                }            
            }
        }
    }

    // Early exits in order: WiFi off restores the Open WiFi label, no network shows the nearby
    // label, and a result already showing this SSID is kept.
    private fun handleWifiSafeguardResult(data: Intent?) {
        waitingWifiSafeguard = false
        if (wifiAdmin == null || !wifiAdmin!!.isWifiEnabled) {
            findViewById<Button>(R.id.btn_wifi_open)?.text = getString(com.android.skyunion.bonus.R.string.WiFiSafety_OpenWiFi)
            return
        }
        if (!NetworkUtils.isNetworkAvailable(this@WifiStatusActivity)) {
            showWifiDisconnected()
            return
        }
        if (wifiAdmin?.ssid == tv_wifi_name?.text) {
            return
        }
        if (data != null) {
            // is_no_scan marks the network not scanned; otherwise no_ok_count above 0 shows risk
            // and 0 shows safe. A null intent starts a new scan.
            if (data.getBooleanExtra("is_no_scan", false)) {
                setRiskStatusUi(2)
                updateWifiNameAndTime()
                safescanview?.visibility = View.GONE
                showScanResultArea()
            } else {
                val noOkCount = data.getIntExtra("no_ok_count", 0)
                if (noOkCount > 0) {
                    showRiskCount(noOkCount)
                } else {
                    showSafeResult()
                }
            }
        } else {
            startScan()
        }
    }

    private fun showWifiDisconnected() {
        // Sets the nearby label and records its show event only when the label changes, so
        // repeated calls log once.
        if (getString(com.android.skyunion.bonus.R.string.text_view_wifi_nearby) != findViewById<Button>(R.id.btn_wifi_open)?.text) {
            recordUpEvent("WiFiSafety_Disconnect_WiFi_Show")
            findViewById<Button>(R.id.btn_wifi_open)?.text = getString(com.android.skyunion.bonus.R.string.text_view_wifi_nearby)
        }
    }

    companion object {
    }
}
