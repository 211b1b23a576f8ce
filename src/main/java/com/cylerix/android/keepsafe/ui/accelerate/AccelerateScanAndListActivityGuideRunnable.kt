/*
 * Handles one permission key: it opens that key's settings screen, shows a floating guide window
 * 500 ms later, and then starts the activity's permission polling. The background-pop key also
 * replaces the step dialog with a confirm dialog. That dialog's buttons either run the same guide
 * again or mark deep cleaning finished and go to the main page.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.util.openBackgroundPopSettings
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper

// Opens the settings page for the given permission and shows the matching floating guide.
internal class AccelerateScanAndListActivityGuideRunnable(
    private val activity: AccelerateScanAndListActivity,
    private val permission: String
) :
    Runnable {
    override fun run() {
        val str: String
        if (permission == "android.permission.BIND_ACCESSIBILITY_SERVICE") {
            activity.recordUpEvent("PhoneBoost_PermissionApplication2_Guide_Show" + activity.getEventSuffix())
            PermissionsHelper.openAccessibilitySettings(activity, 0)
            str =
                activity.getString(R.string.PhoneBoost_OpenAccessibilityPermission)
        } else if (permission == "android.permission.PACKAGE_USAGE_STATS") {
            PermissionsHelper.openUsageAccessSettings(activity, 0)
            str = activity.getString(R.string.PhoneBoost_OpenAccessPermission)
        } else if (permission == "BACKGROUND_POP") {
            openBackgroundPopSettings(activity)
            str = activity.getString(R.string.PhoneBoost_OpenAccessibilityPermission)
            // For background pop, the confirm dialog takes the step dialog's place on screen.
            if (activity.permissionStepDialog.isAdded) {
                activity.permissionStepDialog.dismiss()
            }
            if (!activity.isFinishing()) {
                activity.permissionConfirmDialog.show(activity.supportFragmentManager, "123")
            }
            // "Not sure" passes the same key to openPermissionGuide again.
            activity.permissionConfirmDialog.setNotSureClick(
                {
                    activity.recordUpEvent("PhoneBoost_PermissionApplication4_CheckDialog_NoSure_Click" + activity.getEventSuffix())
                    activity.openPermissionGuide("BACKGROUND_POP")
                }
            )
            activity.recordUpEvent("PhoneBoost_PermissionApplication4_CheckDialog_Show" + activity.getEventSuffix())
            activity.recordUpEvent("PhoneBoost_PermissionApplication4_Guide_Show" + activity.getEventSuffix())
            // Confirming accepts the user's answer: both flags are stored as true, any running
            // polling timer is cancelled, and the main page opens, with no check of the permission
            // itself.
            activity.permissionConfirmDialog.setConfirmClick(
                {
                    activity.recordUpEvent("PhoneBoost_PermissionApplication4_CheckDialog_Opened_Click" + activity.getEventSuffix())
                    activity.permissionConfirmDialog.dismiss()
                    SPHelper.getInstance().putBoolean("deep_clean_completed", true)
                    SPHelper.getInstance().putBoolean("open_background_pop_permission", true)
                    activity.permissionCheckTimer?.cancel()
                    activity.goToMainPage()
                }
            )
        }
        // The floating guide appears 500 ms after the settings screen is opened above, and
        // background pop uses its own guide view.
        BaseApp.postDelayed(
            Runnable {
                if (permission == "BACKGROUND_POP") {
                    FloatWindow.showPermissionViewBackPop(activity)
                } else {
                    FloatWindow.showPermissionView(activity)
                }
            },
            500
        )
        // Polling for the permission starts unless the activity is finishing.
        if (!activity.isFinishing) {
            activity.startPermissionPolling(permission)
        }
    }
}
