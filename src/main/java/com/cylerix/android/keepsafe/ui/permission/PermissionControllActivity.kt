/*
 * Shows a permission-management screen that lists permission rows and lets the user turn each one
 * on. Rows are rebuilt from scratch on resume, on a new intent and after the auto-start guide or
 * the background-popup dialog returns. Each rebuild puts necessary rows first, then function rows,
 * and sorts each group so that missing permissions come first and smaller codes come earlier.
 * Tapping a row stores its code in pendingPermission and starts a one-second polling timer. Each
 * tick records an event once that pending permission is granted, recounts missing items against
 * the baseline from initData, and starts this activity again when the count changes. finish and
 * onDestroy stop the timer.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.util.BonusUtils
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.UpEventAppAccess
import com.cylerix.android.keepsafe.util.getLackPermissionList
import com.cylerix.android.keepsafe.util.hasAcceleratePermission
import com.cylerix.android.keepsafe.util.hasBackgroundPopupPermission
import com.cylerix.android.keepsafe.util.hasDataMonitorPermission
import com.cylerix.android.keepsafe.util.hasReadPhoneStatePermission
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsafe.widget.PermissionControllView
import com.cylerix.android.keepsafe.widget.PermissionTitleView
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper
import com.yanzhenjie.permission.RationaleListener
import kotlinx.android.synthetic.main.activity_permission_controll.*

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

class PermissionControllActivity : BaseActivity() {
    /**
     * Created once in initView and reused, and its click handlers are set again each time the
     * background row is tapped.
     */
    private var confirmDialog: PermissionUserConfirmDialog? = null
    /**
     * Holds at most one live timer, because startLackPermissionTimer cancels the old one before
     * creating the next.
     */
    private var timer: Timer? = null
    /**
     * Baseline missing-item count, set in initData and then updated only by the timer thread when
     * a recount differs.
     */
    private var lackPermissionSize = 0
    /**
     * Sentinel that means no row tap is waiting for a grant.
     */
    private val noRequestCode = -1
    /**
     * Maps a row code to whether it is granted. Insertion order does not matter because entries
     * are sorted before use.
     */
    private val necessaryPermissionMap = LinkedHashMap<Int, Boolean>()
    private val functionPermissionMap = LinkedHashMap<Int, Boolean>()
    /**
     * Written by row callbacks on the UI thread and read and reset by the timer thread in
     * clearGrantedPendingPermission.
     */
    private var pendingPermission = noRequestCode
    override fun getLayoutId(): Int {
        return R.layout.activity_permission_controll
    }

    override fun initListener() {}
    /**
     * The dialog is created here, before any row exists, so row callbacks can use it.
     */
    override fun initView(bundle: Bundle?) {
        recordUserEvent("PermissionManagement_Permission_Show")
        hasStoragePermission()
        confirmDialog = PermissionUserConfirmDialog()
        headerView.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        titleBar.setSubPageTitle(R.string.Permissionmanagement_title)
    }

    override fun initEvent() {}
    /**
     * Mode 1 opens the auto-start guide at once, and the baseline count is taken afterwards.
     */
    override fun initData() {
        if (intent.getIntExtra("INTENT_PARAM_MODE", 0) == 1) {
            showAutoStartGuide()
        }
        lackPermissionSize = countLackPermissionItems()
    }

    /**
     * Rebuilds rows so that a relaunch of this activity shows the current grant state.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        refreshPermissionViews()
    }

    /**
     * The user comes back here from system settings screens, so overlays are dismissed and every
     * row is rebuilt with fresh state.
     */
    override fun onResume() {
        super.onResume()
        FloatWindow.dismissPermissionViewDelayed(this)
        FloatWindow.dismissPermissionViewBackPopDelayed(this)
        FloatWindow.dismissOtherAutoStartPermission(this)
        refreshPermissionViews()
        UpEventAppAccess.reportAccess(this)
    }

    /**
     * Removing all views before adding keeps stale rows and their callbacks from piling up across
     * rebuilds.
     */
    private fun refreshPermissionViews() {
        vgContainer.removeAllViews()
        val list = buildPermissionViews()
        for (v in list) {
            vgContainer.addView(v)
        }
    }

    private fun buildPermissionViews(): ArrayList<View> {
        // True on MIUI or EMUI, and passed unchanged to every row.
        val canScrollToBottom = DeviceUtils.isMiui() || DeviceUtils.isEmui()
        val viewList = ArrayList<View>()
        viewList.add(PermissionTitleView(this,
                getString(R.string.Permissionmanagement_Necessarypermissions)))
        // 检测手机是否允许自启动
        val isAllowAutoStart = CleanPermissionHelper.isAutoStartAllowed()
        // necessaryPermissionMap is a field and is not cleared between rebuilds. The self-start
        // entry is put on every rebuild with the current state, and the same key overwrites
        // rather than duplicates.
        necessaryPermissionMap[PermissionControllView.SELF_START_MODE] = isAllowAutoStart
        // 按照权限初始状态排序
        /**
         * 排序规则
         * 1.未开启在前
         * 2.权限code值小的在前
         */
        val sortedNecessaryPermissionMap = necessaryPermissionMap.entries.sortedWith(Comparator { o1, o2 ->
            if (o1.value == o2.value) {
                if (o1.key < o2.key) {
                    return@Comparator -1
                } else if (o1.key > o2.key) {
                    return@Comparator 1
                }
            } else {
                // With values differing, only the grant state decides. For example, a missing
                // entry with code 5 sorts before a granted entry with code 1.
                if (o1.value && !o2.value) {
                    return@Comparator 1
                } else if (!o1.value && o2.value) {
                    return@Comparator -1
                }
            }
            // Reached only when both key and value are equal, which distinct map keys never
            // produce.
            0
        })
        // As shown, only the self-start key is ever put into necessaryPermissionMap, so this loop
        // builds one row.
        for ((permissionCode, _) in sortedNecessaryPermissionMap) {
            viewList.add(PermissionControllView(this, permissionCode, canScrollToBottom, object : PermissionControllView.StatusCallBack {
                override fun onStatusChanged(permissionControllView: PermissionControllView, status: Int) {
                    // Recording the tapped code lets the next timer ticks detect when this
                    // permission becomes granted.
                    pendingPermission = status
                    startLackPermissionTimer()
                    if (status == PermissionControllView.SELF_START_MODE) {
                        showAutoStartGuide()
                    }
                }
            }))
        }
        // Storage counts as granted only when both write and read are held. Re-putting the same
        // keys on each rebuild overwrites their old state.
        functionPermissionMap.put(PermissionControllView.STORAGE_MODE, PermissionsHelper.hasPermissions(this,
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"))
        functionPermissionMap.put(PermissionControllView.ACCELERATE_MODE, hasAcceleratePermission(this))
        // 按照权限初始状态排序
        /**
         * 排序规则
         * 1.未开启在前
         * 2.权限code值小的在前
         */
        val sortedFunctionPermissionMap = functionPermissionMap.entries.sortedWith(Comparator { o1, o2 ->
            if (o1.value == o2.value) {
                if (o1.key < o2.key) {
                    return@Comparator -1
                } else if (o1.key > o2.key) {
                    return@Comparator 1
                }
            } else {
                if (o1.value && !o2.value) {
                    return@Comparator 1
                } else if (!o1.value && o2.value) {
                    return@Comparator -1
                }
            }
            0
        })
        // Builds a row for each of the two function entries, in sorted order.
        for ((permissionCode, _) in sortedFunctionPermissionMap) {
            viewList.add(PermissionControllView(this, permissionCode, canScrollToBottom, object : PermissionControllView.StatusCallBack {
                override fun onStatusChanged(permissionControllView: PermissionControllView, status: Int) {
                    pendingPermission = status
                    startLackPermissionTimer()
                    if (status == PermissionControllView.STORAGE_MODE) {
                        UserEventUtil.logSubBehavior("Permission_Storage_Application_Show", "Permission_Mgr")
                        // The outcome of this request comes back through onPermissionsGranted.
                        PermissionsHelper.requestPermissions(this@PermissionControllActivity, this@PermissionControllActivity as RationaleListener,
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE")
                    } else if (status == PermissionControllView.SELF_START_MODE) {
                        showAutoStartGuide()
                    } else if (status == PermissionControllView.BACKGROUND_CODE) {
                        recordUpEvent("PermissionManagement_Permission5_CheckDialoge_Show")
                        // The dialog is shown only while the activity is not finishing, but the
                        // handlers below are attached either way.
                        if (!isFinishing) {
                            confirmDialog?.show(supportFragmentManager, "123")
                        }
                        confirmDialog?.setNotSureClick {
                            recordUpEvent("PermissionManagement_Permission5_CheckDialoge_Nocheck_Click")
                            // Choosing not sure hands off to the row's own request flow for the
                            // background popup permission.
                            permissionControllView.requestPermission("BACKGROUND_POP")
                        }
                        confirmDialog
                                ?.setConfirmClick {
                                    recordUpEvent("PermissionManagement_Permission5_CheckDialoge_Opened_Click")
                                    // Confirming stores the user's claim in preferences, then
                                    // closes the dialog and rebuilds rows so the list reflects it.
                                    SPHelper.getInstance().putBoolean("open_background_pop_permission", true)
                                    confirmDialog?.dismiss()
                                    refreshPermissionViews()
                                }
                        confirmDialog
                                ?.setCloseClick {
                                    recordUpEvent("PermissionManagement_Permission5_CheckDialoge_Close_Click")
                                }
                    } else if (status == PermissionControllView.DATA_MONITOR_MODE) {
                        // One step per tap: the special permission (request code 111) is requested
                        // first, and phone state only once that is held.
                        if (!hasDataMonitorPermission(this@PermissionControllActivity)) {
                            PermissionsHelper.requestSpecialPermission(this@PermissionControllActivity, 111)
                        } else if (!hasReadPhoneStatePermission(this@PermissionControllActivity)) {
                            PermissionsHelper.requestPermissions(this@PermissionControllActivity, this@PermissionControllActivity as RationaleListener,
                                    "android.permission.READ_PHONE_STATE")
                        }
                    } else if (status == PermissionControllView.WIFI_SERVICE_CODE) {
                        PermissionsHelper.openWifiServiceSettings(this@PermissionControllActivity)
                    } else if (status == PermissionControllView.LOCATION_CODE) {
                        recordUpEvent("Authority_Location_Enable")
                        // No rationale listener is passed here, unlike the storage and phone-state
                        // requests.
                        PermissionsHelper.requestPermissions(this@PermissionControllActivity, null,
                                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                    }
                }
            }))
        }
        return viewList
    }

    /**
     * Logs the guide event, then hands the user to the auto-start request flow.
     */
    private fun showAutoStartGuide() {
        recordUpEvent("Permission_AutoStart_Guide_Show_Permission_Mgr")
        UserEventUtil.logSubBehavior("Permission_AutoStart_Guide_Show", "Permission_Mgr")
        CleanPermissionHelper.requestAutoStart(this, object : CleanPermissionHelper.OnUserCheckCallback {
            override fun onUserCheck(isAutoStart: Boolean) {
                // Rows are rebuilt whether or not auto-start was enabled, but the bonus event
                // fires only when it was. onCancel leaves the rows as they are.
                refreshPermissionViews()
                if (isAutoStart) {
                    recordUpEvent("Authority_Autostart_Enable")
                    BonusUtils.reportEvent("get_perm_autostart")
                }
            }

            override fun onCancel() {}
        })
    }

    /**
     * 计算缺失权限数
     */
    private fun countLackPermissionItems(): Int {
        // Each row counts as one item. For example, if the flag is set and auto-start is off (1),
        // getLackPermissionList returns 2 entries (2), storage is missing (1) and the listener is
        // granted (0), the total is 4.
        var lackPermissionItems = 0
        // Auto-start is counted only when this preference flag is set, even if auto-start is off.
        if (SPHelper.getInstance().getBoolean("has_auto_start_permission", false)) {
            if (!CleanPermissionHelper.isAutoStartAllowed()) {
                lackPermissionItems++
            }
        }
        // Called both from initData on the UI thread and from each timer tick.
        lackPermissionItems += getLackPermissionList(this).size
        if (!PermissionsHelper.hasPermissions(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")) {
            lackPermissionItems++
        }
        if (!PermissionsHelper.hasPermissions(this,
                        "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
            lackPermissionItems += 1
        }
        return lackPermissionItems
    }

    /**
     * 开始定时检测
     */
    private fun startLackPermissionTimer() {
        // Cancelling first ensures that repeated taps never leave two polling tasks running.
        if (timer != null) {
            try {
                timer?.cancel()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        timer = Timer()
        // Runs on the Timer's background thread every 1000 ms from time 0 until finish() or
        // onDestroy() cancels it. It polls because changes made in system settings are not reported back to this
        // screen.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Pending-grant events are checked before the recount, so the event for a tapped
                // row is recorded on the same tick that its grant is seen.
                clearGrantedPendingPermission()
                val currentLackSize = countLackPermissionItems()
                LogUtil.log(TAG, "lackPermissionSize为$lackPermissionSize,currentLackSize为$currentLackSize")
                // The baseline is updated before relaunching, so later ticks relaunch again only
                // on a further change. Example: a baseline of 4 with storage newly granted gives
                // 3, one relaunch, and a new baseline of 3.
                if (lackPermissionSize != currentLackSize) {
                    lackPermissionSize = currentLackSize
                    LogUtil.log(TAG, "跳转回原先页面")
                    val intent = Intent(this@PermissionControllActivity, PermissionControllActivity::class.java)
                    startActivity(intent)
                }
                // Once the background popup permission is held, a confirm dialog that is still
                // showing is closed without user input.
                if (hasBackgroundPopupPermission(this@PermissionControllActivity)) {
                    if (confirmDialog?.dialog?.isShowing == true) {
                        confirmDialog?.dismiss()
                    }
                }
            }
        }, 0, 1000L)
    }

    /**
     * At most one branch runs per tick, the one matching the pending code. Each branch resets the
     * code, so its event is recorded once. An ungranted permission stays pending and is checked
     * again every second.
     */
    private fun clearGrantedPendingPermission() {
        val tempPermissions = getLackPermissionList(this)
        if (pendingPermission == PermissionControllView.USAGE_CODE && !tempPermissions.contains("android.permission.PACKAGE_USAGE_STATS")) {
            recordUpEvent("Authority_Usage_Enable")
            pendingPermission = noRequestCode
        } else if (pendingPermission == PermissionControllView.ACCESSIBILITY_CODE && !tempPermissions
                        .contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
            recordUpEvent("Authority_Accessible_Enable")
            pendingPermission = noRequestCode
        } else if (pendingPermission == PermissionControllView.NOTIFICATION_MODE && PermissionsHelper.hasPermissions(this,
                        "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
            recordUpEvent("PermissionManagement_Permission4_Opened")
            pendingPermission = noRequestCode
        } else if (pendingPermission == PermissionControllView.SELF_START_MODE && SPHelper.getInstance()
                        .getBoolean("background_auto_start_is_allowed", false)) {
            recordUpEvent("PermissionManagement_Atuo_Opend")
            pendingPermission = noRequestCode
        }
    }

    /**
     * Cancelling here stops ticks from relaunching the activity after the user leaves.
     */
    override fun finish() {
        timer?.cancel()
        timer = null
        super.finish()
    }

    /**
     * Also cancels here for when the activity is destroyed without finish being called.
     */
    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    companion object {}

    /**
     * The opened event is recorded for every grant, but the bonus and storage events only when the
     * first granted permission is a storage one.
     */
    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        super.onPermissionsGranted(requestCode, grantPermissions)
        recordUpEvent("PermissionManagement_Permission1_Opened")
        when (grantPermissions[0]) {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" -> {
                BonusUtils.reportEvent("get_perm_storage")
                recordUserEvent("Permission_Storage_Opened")
            }
        }
    }
}
