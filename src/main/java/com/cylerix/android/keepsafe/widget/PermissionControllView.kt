/*
 * Renders one permission card inside a FrameLayout, with the card type fixed by the mode passed to
 * the constructor. initView inflates the layout for that mode and checks whether each permission
 * is granted. It then sets the icons and the visibility of the status and open widgets for each
 * row, and attaches click listeners only where a row needs them. A click reports analytics events
 * and may open a system settings screen through requestPermission or openCleanPermission, which
 * also schedule a FloatWindow guide. Every click ends by passing the mode or a *_CODE value to
 * StatusCallBack, and grant state is read only once, while the view is being built.
 */
package com.cylerix.android.keepsafe.widget

import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.util.BonusUtils
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.cylerix.android.keepsafe.util.getAccessibilityName
import com.cylerix.android.keepsafe.util.getBackgroundName
import com.cylerix.android.keepsafe.util.getLackPermissionList
import com.cylerix.android.keepsafe.util.getNotificationName
import com.cylerix.android.keepsafe.util.getSelfStartName
import com.cylerix.android.keepsafe.util.getUsageName
import com.cylerix.android.keepsafe.util.hasDataMonitorPermission
import com.cylerix.android.keepsafe.util.openBackgroundPopSettings
import com.skyunion.android.base.RxBaseActivity
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper

/**
 * Keeps the host activity, mode, callback and two click flags in fields, and the click listeners
 * read them later. The activity must be non-null when a listener calls requestPermission or
 * openCleanPermission, because both use activity!!.
 */
class PermissionControllView : FrameLayout {
    var activity: RxBaseActivity? = null
    /**
     * Holds one of the *_MODE constants in the companion. With any other value, initView matches
     * no branch and the view stays empty.
     */
    var mode = SELF_START_MODE
    /**
     * Called with either a *_MODE value (0 to 4) or a *_CODE value (20 to 24). The two ranges do
     * not overlap, so the receiver can tell which row was tapped.
     */
    var statusCallBack: StatusCallBack? = null
    /**
     * Only the SELF_START_MODE layout reads this. When it is false, the background pop row is
     * hidden and its state is never checked.
     */
    var needDisplayBackgroundPermission = true
    /**
     * Set to true only by the notification row's click, and reset to false by most other rows.
     * initView reads it only in the granted notification branch, to decide whether to report
     * Authority_Notice_Enable.
     */
    var lastNotice = false
    /**
     * Set to true when the usage row is tapped. The next build that finds usage access granted
     * then skips the BonusUtils report, as shown in the ACCELERATE_MODE branch.
     */
    private var getUsePermission = false
    /**
     * Assigned only inside showPermissionConfirm, so it can be read only after that method has
     * created the dialog.
     */
    private lateinit var permissionConfirmDialog: PermissionUserConfirmDialog

    /**
     * The fields are assigned before initView runs because initView reads mode,
     * needDisplayBackgroundPermission and activity. Calling it earlier would build the wrong
     * layout or check permissions with a null activity.
     */
    constructor(activity: RxBaseActivity, mode: Int, needDisplayBackgroundPermission: Boolean, statusCallBack: StatusCallBack) : super(activity) {
        this.activity = activity
        this.mode = mode
        this.needDisplayBackgroundPermission = needDisplayBackgroundPermission
        this.statusCallBack = statusCallBack
        initView()
    }

    /**
     * Lets the host react to a row tap, for example by requesting a runtime permission, which this
     * view does not do itself for the storage, data monitor and location rows.
     */
    interface StatusCallBack {
        fun onStatusChanged(view: PermissionControllView, status: Int)
    }

    /**
     * Public setter for the private flag. The usage row's listener uses it, and outside code can
     * preset the flag too.
     */
    fun setGetUsePermission(getUsePermission: Boolean) {
        this.getUsePermission = getUsePermission
    }

    /**
     * One branch per mode. Each branch inflates a layout, fills its titles and then sets each row
     * to either a granted look (b icon, status image shown, open text hidden) or a missing look (a
     * icon, open text shown, click listener attached).
     */
    private fun initView() {
        if (mode == SELF_START_MODE) {// self-start, accessibility and background pop permissions
            View.inflate(context, R.layout.view_permission_controll_item_selfstart, this)
            findViewById<TextView>(R.id.tvTitleSelfStart).text = context.getString(R.string.Permissionmanagement_Necessarypermissions1Content1)
            findViewById<TextView>(R.id.tvNameSelfStart).text = getSelfStartName(context)
            findViewById<TextView>(R.id.tvPermissionAccessibility).text = getAccessibilityName(context)
            findViewById<TextView>(R.id.tvPermissionBackground).text = getBackgroundName(context)
            // When auto-start is not supported, the self-start row is hidden and none of its
            // widgets are set up.
            if (CleanPermissionHelper.supportsAutoStart()) {// 显示一键开启
                findViewById<LinearLayout>(R.id.vgRowSelfStart).visibility = View.VISIBLE
                // Reads a stored SharedPreferences-style flag under this key, defaulting to false.
                // The row therefore shows as allowed only after something has written true there.
                if (SPHelper.getInstance().getBoolean("background_auto_start_is_allowed", false)) {// 一键开启成功
                    findViewById<ImageView>(R.id.ivLogoSelfStart).setImageResource(R.drawable.ic_authority_1b)
                    findViewById<ImageView>(R.id.ivStatusSelfStart).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvStatusOpenSelfStart).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivStatusSelfStart).setImageResource(R.drawable.ic_authority_enter)
                    // Even in the allowed state the row stays clickable, but it only notifies the
                    // callback and reports no events.
                    findViewById<LinearLayout>(R.id.vgRowSelfStart).setOnClickListener(OnClickListener { v: View? -> statusCallBack?.onStatusChanged(this, SELF_START_MODE) })
                } else {// 一键开启失败
                    findViewById<ImageView>(R.id.ivLogoSelfStart).setImageResource(R.drawable.ic_authority_1a)
                    findViewById<ImageView>(R.id.ivStatusSelfStart).visibility = View.GONE
                    findViewById<TextView>(R.id.tvStatusOpenSelfStart).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.vgRowSelfStart).setOnClickListener(OnClickListener { v: View? ->
                        UpEventUtil.reportEventWithContext("PermissionManagement_Atuo_Open_Click", context)
                        UpEventUtil.reportEventWithContext("PermissionManagement_Atuo_PermissionGuide_Show", context)
                        // Set before the callback so the guide text is already in place for
                        // whatever the host opens next.
                        FloatWindow.statusText = "PermissionManagement_Atuo_PermissionGuide_Light_Click"
                        statusCallBack?.onStatusChanged(this, SELF_START_MODE)
                        lastNotice = false
                    })
                }
            } else {// 不显示，正常权限
                findViewById<LinearLayout>(R.id.vgRowSelfStart).visibility = View.GONE
            }
            // Missing permissions are compared as plain strings. The list can include the
            // app-defined name "BACKGROUND_POP" as well as Android permission names.
            val listPermissions = getLackPermissionList(context)
            // An entry in the list means the permission is still missing, so this branch shows the
            // open prompt.
            if (listPermissions.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {// Accessibility
                findViewById<ImageView>(R.id.ivAccessibility).setImageResource(R.drawable.ic_authority_4a)
                findViewById<TextView>(R.id.tvAccessibilityOpen).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusAccessibility).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vgRowAccessibility).setOnClickListener(OnClickListener { v: View? ->
                    UpEventUtil.reportEventWithContext("PermissionManagement_Permission3_Click", context)
                    UpEventUtil.reportEventWithContext("PermissionManagement_Permission3_Guide_Show", context)
                    // Assigned before requestPermission schedules the FloatWindow guide view.
                    FloatWindow.statusText = "PermissionManagement_Permission3_GuideLight_Click"
                    requestPermission("android.permission.BIND_ACCESSIBILITY_SERVICE")
                    statusCallBack?.onStatusChanged(this, ACCESSIBILITY_CODE)
                    UpEventUtil.reportEventWithContext("Authority_Accessible_Click", context)
                    lastNotice = false
                })
            } else {
                findViewById<ImageView>(R.id.ivAccessibility).setImageResource(R.drawable.ic_authority_4b)
                findViewById<TextView>(R.id.tvAccessibilityOpen).visibility = View.GONE
                findViewById<ImageView>(R.id.ivStatusAccessibility).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusAccessibility).setImageResource(R.drawable.ic_choose)
            }
            if (needDisplayBackgroundPermission) {
                findViewById<LinearLayout>(R.id.vgRowBackground).visibility = View.VISIBLE
                if (listPermissions.contains("BACKGROUND_POP")) {
                    findViewById<ImageView>(R.id.ivBackground).setImageResource(R.drawable.ic_authority_5a)
                    findViewById<TextView>(R.id.tvBackgroundOpen).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivStatusBackground).visibility = View.GONE
                    // Missing-permission click: opens the background pop settings, may show the
                    // confirm dialog, reports events and then notifies the callback.
                    findViewById<LinearLayout>(R.id.vgRowBackground).setOnClickListener(OnClickListener { v: View? ->
                        UpEventUtil.reportEventWithContext("PermissionManagement_Permission5_Click", context)
                        UpEventUtil.reportEventWithContext("PermissionManagement_Permission5_Guide_Show", context)
                        FloatWindow.statusText = "PermissionManagement_Permission5_GuideLight_Click"
                        requestPermission("BACKGROUND_POP")
                        // Runs after requestPermission has already launched the settings screen,
                        // so any confirm dialog is shown over this activity while settings is
                        // open.
                        showPermissionConfirm()
                        UpEventUtil.reportEventWithContext("Authority_Popup_Enable", context)
                        statusCallBack?.onStatusChanged(this, BACKGROUND_CODE)
                    })
                } else {
                    findViewById<ImageView>(R.id.ivBackground).setImageResource(R.drawable.ic_authority_5b)
                    findViewById<TextView>(R.id.tvBackgroundOpen).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivStatusBackground).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivStatusBackground).setImageResource(R.drawable.ic_authority_enter)
                    // Even when the permission is granted, the row reopens the settings and the
                    // confirm dialog, but it reports no analytics events.
                    findViewById<LinearLayout>(R.id.vgRowBackground).setOnClickListener(OnClickListener { v: View? ->
                        requestPermission("BACKGROUND_POP")
                        showPermissionConfirm()
                        statusCallBack?.onStatusChanged(this, BACKGROUND_CODE)
                        lastNotice = false
                    })
                }
            } else {
                findViewById<LinearLayout>(R.id.vgRowBackground).visibility = View.GONE
            }

        } else if (mode == STORAGE_MODE) {// SD-card
            View.inflate(context, R.layout.view_permission_controll_item_single, this)
            findViewById<TextView>(R.id.tvTitle).text = buildHighlightText(R.string.Permissionmanagement_Junkfiles1, R.string.Permissionmanagement_Junkfiles2)
            findViewById<TextView>(R.id.tvName).text = context.getString(R.string.Selfstarting_StoragePermission1)
            // Both storage permissions must be granted for the row to show as granted. If only one
            // is granted, the row shows the open prompt.
            if (PermissionsHelper.hasPermissions(activity, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_authority_2b)
                findViewById<ImageView>(R.id.ivStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvStatusOpen).visibility = View.GONE
                findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.ic_choose)
            } else {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_authority_2a)
                findViewById<ImageView>(R.id.ivStatus).visibility = View.GONE
                findViewById<TextView>(R.id.tvStatusOpen).visibility = View.VISIBLE
                // The storage click only notifies the callback and leaves the actual permission
                // request to the host.
                findViewById<LinearLayout>(R.id.vgRow).setOnClickListener(OnClickListener { v: View? ->
                    statusCallBack?.onStatusChanged(this, STORAGE_MODE)
                    lastNotice = false
                })
            }
        } else if (mode == ACCELERATE_MODE) {// appUsageState
            // The list is fetched before the layout is inflated. It is read only for the
            // PACKAGE_USAGE_STATS entry.
            val listPermissions = getLackPermissionList(context)
            View.inflate(context, R.layout.view_permission_controll_item_accelerate, this)
            findViewById<TextView>(R.id.tvTitleAccelerate).text = buildHighlightText(R.string.Permissionmanagement_Boostphone1, R.string.Permissionmanagement_Boostphone2)
            findViewById<TextView>(R.id.tvPermissionUsage).text = getUsageName(context)
            if (listPermissions.contains("android.permission.PACKAGE_USAGE_STATS")) {
                findViewById<ImageView>(R.id.ivUsage).setImageResource(R.drawable.ic_authority_3a)
                findViewById<TextView>(R.id.tvStatusUsageOpen).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusUsage).visibility = View.GONE
                // Opens usage access settings, notifies the callback with USAGE_CODE, logs the
                // guide events and marks getUsePermission so a later build can skip the bonus
                // report.
                findViewById<LinearLayout>(R.id.vgRowUsage).setOnClickListener(OnClickListener { v: View? ->
                    requestPermission("android.permission.PACKAGE_USAGE_STATS")
                    statusCallBack?.onStatusChanged(this, USAGE_CODE)
                    UpEventUtil.reportEventWithContext("PermissionManagement_Permission2_Click", context)
                    UpEventUtil.reportEventWithContext("PermissionManagement_Permission2_Guide_Show", context)
                    FloatWindow.statusText = "PermissionManagement_Permission2_GuideLight_Click"
                    UserEventUtil.logEventWithContext("Permission_Application_Guide_Show_Permission_Mgr", context)
                    lastNotice = false
                    setGetUsePermission(true)
                })
            } else {
                // The bonus event is reported only when the flag is false. For example, a view
                // built after a usage tap has the flag true, so it skips the report and clears the
                // flag at the next step.
                if (!getUsePermission) {
                    BonusUtils.reportEvent("get_perm_readotherapps")
                }
                findViewById<ImageView>(R.id.ivUsage).setImageResource(R.drawable.ic_authority_3b)
                findViewById<TextView>(R.id.tvStatusUsageOpen).visibility = View.GONE
                findViewById<ImageView>(R.id.ivStatusUsage).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusUsage).setImageResource(R.drawable.ic_choose)
                getUsePermission = false
            }
        } else if (mode == NOTIFICATION_MODE) {// listener permission
            View.inflate(context, R.layout.view_permission_controll_item_single, this)
            findViewById<TextView>(R.id.tvTitle).text = buildHighlightText(R.string.Permissionmanagement_Notificationbarcleanup1, R.string.Permissionmanagement_Notificationbarcleanup2)
            findViewById<TextView>(R.id.tvName).text = getNotificationName(context)
            // Checks the notification listener permission through PermissionsHelper rather than
            // through the missing-permission list used by the other rows.
            if (PermissionsHelper.hasPermissions(activity, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
                // 通知清理
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_authority_6b)
                findViewById<ImageView>(R.id.ivStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvStatusOpen).visibility = View.GONE
                findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.ic_choose)
                // The event fires only if lastNotice is already true when this build runs.
                if (lastNotice)
                    UpEventUtil.reportEventWithContext("Authority_Notice_Enable", context)
            } else {
                // 通知清理
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_authority_6a)
                findViewById<ImageView>(R.id.ivStatus).visibility = View.GONE
                findViewById<TextView>(R.id.tvStatusOpen).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.vgRow).setOnClickListener(OnClickListener { v: View? ->
                    UpEventUtil.reportEventWithContext("PermissionManagement_Permission4_Click", context)
                    UpEventUtil.reportEventWithContext("PermissionManagement_Permission4_Guide_Show", context)
                    FloatWindow.statusText = "PermissionManagement_Permission4_GuideLight_Click"
                    // Opens the notification listener settings and schedules the FloatWindow guide
                    // before the callback is notified.
                    openCleanPermission()
                    statusCallBack?.onStatusChanged(this, NOTIFICATION_MODE)
                    UpEventUtil.reportEventWithContext("Authority_Notice_Click", context)
                    // Unlike the other rows, this one sets the flag to true, so that a later
                    // granted state can be reported as enabled.
                    lastNotice = true
                })
            }
        } else if (mode == DATA_MONITOR_MODE) {// 流量监控
            View.inflate(context, R.layout.view_permission_controll_item_single, this)
            findViewById<TextView>(R.id.tvTitle).text = buildHighlightText(R.string.Permissionmanagement_DataMonitoring1, R.string.Permissionmanagement_DataMonitoring2)
            findViewById<TextView>(R.id.tvName).text = context.getString(R.string.Permissionmanagement_DataMonitoring3)
            // Both branches report an analytics event each time the view is built, not only on a
            // click.
            if (hasDataMonitorPermission(context)) {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_authority_7b)
                findViewById<ImageView>(R.id.ivStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvStatusOpen).visibility = View.GONE
                findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.ic_choose)
                UpEventUtil.reportEventWithContext("Authority_Usage_Click", context)
            } else {
                findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_authority_7a)
                findViewById<ImageView>(R.id.ivStatus).visibility = View.GONE
                findViewById<TextView>(R.id.tvStatusOpen).visibility = View.VISIBLE
                // The data monitor click only notifies the callback, so the host must open
                // whatever grants the permission.
                findViewById<LinearLayout>(R.id.vgRow).setOnClickListener(OnClickListener { v: View? ->
                    statusCallBack?.onStatusChanged(this, DATA_MONITOR_MODE)
                    lastNotice = false
                })
                UpEventUtil.reportEventWithContext("Authority_Usage_Enable", context)
            }
        } else if (mode == WIFI_MODE) {// wifi安全
            View.inflate(context, R.layout.view_permission_controll_item_wifi, this)
            findViewById<TextView>(R.id.tvTitle).text = buildHighlightText(R.string.Permissionmanagement_WiFiSafety1, R.string.Permissionmanagement_WiFiSafety2)
            // The WiFi card has two independent rows: whether the system location service is on,
            // and whether the app holds location permissions.
            if (PermissionsHelper.isLocationServiceEnabled(context)) {
                findViewById<ImageView>(R.id.ivSerivce).setImageResource(R.drawable.ic_authority_8b)
                findViewById<ImageView>(R.id.ivStatusSerivce).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusSerivce).setImageResource(R.drawable.ic_choose)
                findViewById<TextView>(R.id.tvSerivceOpen).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.ivSerivce).setImageResource(R.drawable.ic_authority_8a)
                findViewById<ImageView>(R.id.ivStatusSerivce).visibility = View.GONE
                findViewById<TextView>(R.id.tvSerivceOpen).visibility = View.VISIBLE
                // Location service click reports the event and sends WIFI_SERVICE_CODE. The host
                // is expected to open the location settings.
                findViewById<LinearLayout>(R.id.vgRowService).setOnClickListener(OnClickListener { v: View? ->
                    UpEventUtil.reportEventWithContext("Authority_Location_Click", context)
                    statusCallBack?.onStatusChanged(this, WIFI_SERVICE_CODE)
                    lastNotice = false
                })
            }
            // Both coarse and fine location must be granted for the row to show as granted. This
            // check uses the view's context rather than the activity.
            if (PermissionsHelper.hasPermissions(context, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
                findViewById<ImageView>(R.id.ivLocation).setImageResource(R.drawable.ic_authority_9b)
                findViewById<ImageView>(R.id.ivStatusLocation).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatusLocation).setImageResource(R.drawable.ic_choose)
                findViewById<TextView>(R.id.tvLocationOpen).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.ivLocation).setImageResource(R.drawable.ic_authority_9a)
                findViewById<ImageView>(R.id.ivStatusLocation).visibility = View.GONE
                findViewById<TextView>(R.id.tvLocationOpen).visibility = View.VISIBLE
                // This listener does not reset lastNotice, unlike the service row above.
                findViewById<LinearLayout>(R.id.vgRowLocation).setOnClickListener(OnClickListener { v: View? ->
                    statusCallBack?.onStatusChanged(this, LOCATION_CODE)
                    UpEventUtil.reportEventWithContext("Authority_Location_Click", context)
                })
            }
        }
    }


    /**
     * Builds a new confirm dialog on each call, with Not sure and Confirm actions, and shows it
     * only on devices that DeviceUtils marks as needing confirmation.
     */
    private fun showPermissionConfirm() {
        // only on devices that need the user to confirm the background pop permission
        if (DeviceUtils.needsPermissionConfirmOnOldSdk() && Build.VERSION.SDK_INT < 21 || DeviceUtils.needsPermissionConfirm()) {
            permissionConfirmDialog = PermissionUserConfirmDialog()
            permissionConfirmDialog.highlightContent3Desc()
            // Not sure reopens the background pop settings through requestPermission, which also
            // schedules another FloatWindow guide. The dialog stays open.
            permissionConfirmDialog.setNotSureClick(fun() {
                requestPermission("BACKGROUND_POP")
            })
            // Confirm closes the dialog and stores open_background_pop_permission as true.
            permissionConfirmDialog.setConfirmClick(fun() {
                permissionConfirmDialog.dismiss()
                SPHelper.getInstance().putBoolean("open_background_pop_permission", true)
            })
            // Shows the dialog only when a fragment manager exists and the activity is not
            // finishing. If activity is null, isFinishing == false is false, so nothing is shown.
            if (!permissionConfirmDialog.isAdded && activity?.supportFragmentManager != null) {
                if (activity?.isFinishing == false) {
                    permissionConfirmDialog.show(activity?.supportFragmentManager!!, "123")
                }
            }
        }
    }

    /**
     * Fills the %s placeholder in content with the highlight string and colors the inserted text.
     * For example, "Clean %s now" with "junk" gives "Clean junk now" with color t3 on indexes 6 to
     * 10. The content string must contain %s, because with none the start index is -1 and setSpan
     * rejects it.
     */
    private fun buildHighlightText(content: Int, highLight: Int): SpannableString {
        val contentString = context.getString(content)
        val highString = context.getString(highLight)
        // The index is taken from the string before replacement. It still marks where the first
        // inserted highlight starts, because nothing before it changes.
        val start_index = contentString.indexOf("%s")
        // replace swaps every %s, but the span below covers only the first occurrence.
        val sp = SpannableString(contentString.replace("%s", highString))
        val color_t3 = context.resources.getColor(R.color.t3)
        val fcs = ForegroundColorSpan(color_t3)
        sp.setSpan(fcs, start_index, start_index + highString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return sp
    }

    /**
     * Opens the settings screen for the three known names and then schedules a FloatWindow guide
     * view with the delay value 500. BACKGROUND_POP uses the back-pop variant of that view. Any
     * other name opens no settings but still schedules the generic guide, and a null activity
     * throws at activity!!.
     */
    fun requestPermission(permission: String) {
        if (permission == "android.permission.BIND_ACCESSIBILITY_SERVICE") {
            PermissionsHelper.openAccessibilitySettings(activity, 0)
        } else if (permission == "android.permission.PACKAGE_USAGE_STATS") {
            PermissionsHelper.openUsageAccessSettings(activity, 0)
        } else if (permission == "BACKGROUND_POP") {
            openBackgroundPopSettings(activity!!)
        }
        // A separate check from the one above, because the guide view choice depends only on
        // whether the name is BACKGROUND_POP.
        if (permission == "BACKGROUND_POP") {
            FloatWindow.showPermissionViewBackPopDelayed(activity!!, 500)
        } else {
            FloatWindow.showPermissionViewDelayed(activity!!, 500)
        }
    }

    /**
     * Same pattern as requestPermission, but for the notification listener settings: the settings
     * open first and the generic guide view follows after the delay value 500.
     */
    private fun openCleanPermission() {
        CleanPermissionHelper.openNotificationListenerSettings(activity!!, 0)
        FloatWindow.showPermissionViewDelayed(activity!!, 500)
    }


    /**
     * Mode values 0 to 5 pick the card type at construction. Code values 20 to 24 tell the
     * callback which row of a multi-row card was tapped.
     */
    companion object {
        val SELF_START_MODE = 0

        var STORAGE_MODE = 1

        var ACCELERATE_MODE = 2

        var NOTIFICATION_MODE = 3

        var DATA_MONITOR_MODE = 4

        /**
         * Private, so outside callers cannot reference this constant and must pass its value
         * directly to get the WiFi card.
         */
        private var WIFI_MODE = 5


        /** accessibility */
        var ACCESSIBILITY_CODE = 21

        /** background */
        var BACKGROUND_CODE = 22

        /** used statistics */
        var USAGE_CODE = 20

        /** wifi service */
        var WIFI_SERVICE_CODE = 23

        /** wifi location */
        var LOCATION_CODE = 24
    }
}
