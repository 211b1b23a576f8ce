/*
 * Handles a click on the deep-memory recommendation by finding which permissions are still missing
 * and branching on their count. When none are missing, deep cleaning starts at once. When one is
 * missing, a single-permission dialog opens, and its confirm sends the user to that setting. When
 * several are missing, a tip dialog opens, and its confirm starts one guide and then shows a step
 * dialog. Results go into the activity's shared permissionList and dialog fields, which the guide
 * code reads later. Each branch logs an event name ending in the activity's suffix.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import android.view.View
import com.cylerix.android.keepsafe.ui.dialog.AcceleratePermissionTipDialog
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.util.getAccessibilityName
import com.cylerix.android.keepsafe.util.getBackgroundName
import com.cylerix.android.keepsafe.util.getMissingPermissions
import com.cylerix.android.keepsafe.util.getUsageName
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.SPHelper

// Asks for the permissions that deep cleaning still lacks, one dialog for a single permission, a tip dialog for several.
internal class AccelerateScanAndListActivityClickListener(
    private val activity: AccelerateScanAndListActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.recordUpEvent("PhoneBoost_Result_RecommendDeepFreeMemory_Click" + activity.getEventSuffix())
        val permissionList = getMissingPermissions(activity)
        // The list is cleared before the new set is added, so a repeat click leaves only the
        // currently missing permissions in the activity.
        activity.permissionList.clear()
        activity.permissionList.addAll(permissionList)
        // An empty list means nothing is lacking, so deep cleaning starts and the completed flag
        // is stored as true.
        if (permissionList.size == 0) {
            activity.startDeepClean()
            SPHelper.getInstance().putBoolean("deep_clean_completed", true)
        } else if (permissionList.size == 1) {
            // The dialog label and event are chosen by matching against three known keys. Any
            // other key leaves the name unset, but the dialog is still shown.
            val permission: String = permissionList.get(0)
            activity.permissonSingleDialog = PermissonSingleDialog()
            if (permission == "android.permission.PACKAGE_USAGE_STATS") {
                activity.recordUpEvent("PhoneBoost_PermissionApplication1_Show" + activity.getEventSuffix())
                activity.permissonSingleDialog.setPermissionName(getUsageName(activity))
            } else if (permission == "android.permission.BIND_ACCESSIBILITY_SERVICE") {
                activity.recordUpEvent("PhoneBoost_PermissionApplication2_Show" + activity.getEventSuffix())
                activity.permissonSingleDialog.setPermissionName(getAccessibilityName(activity))
            } else if (permission == "BACKGROUND_POP") {
                activity.recordUpEvent("PhoneBoost_PermissionApplication4_Show" + activity.getEventSuffix())
                activity.permissonSingleDialog.setPermissionName(getBackgroundName(activity))
            }
            // Showing is skipped while the activity is finishing, but the confirm handler below is
            // attached either way.
            if (!activity.isFinishing()) {
                activity.permissonSingleDialog.show(activity.supportFragmentManager, "134")
            }
            activity.permissonSingleDialog.confirmClick = (
                {
                    if (permission == "android.permission.BIND_ACCESSIBILITY_SERVICE") {
                        activity.recordUpEvent("PhoneBoost_PermissionApplication2_Click" + activity.getEventSuffix())
                    } else if (permission == "BACKGROUND_POP") {
                        activity.recordUpEvent("PhoneBoost_PermissionApplication4_Guide_Show" + activity.getEventSuffix())
                    }
                    // The flag is already true before the dialog is dismissed and the settings
                    // page opens.
                    activity.pendingPermissionCheck = true
                    activity.permissonSingleDialog.dismiss()
                    if (permission == "android.permission.PACKAGE_USAGE_STATS") {
                        activity.recordUpEvent("PhoneBoost_PermissionApplication1_Click" + activity.getEventSuffix())
                    }
                    activity.toOpenSettingsAndShowGuide(permission, 1)
                }
            )
        } else {
            // With two or more missing, the completed flag is stored as false, unlike the empty
            // case, which stores true.
            SPHelper.getInstance().putBoolean("deep_clean_completed", false)
            activity.recordUpEvent("PhoneBoost_PermissionApplication_Show" + activity.getEventSuffix())
            activity.permissionTipDialog = AcceleratePermissionTipDialog()
            activity.permissionTipDialog.setPermissions(permissionList)
            // The step dialog gets the same list now, although it is only shown after the tip
            // dialog's confirm.
            activity.permissionStepDialog.setLackPermissions(permissionList)
            if (!activity.isFinishing) {
                activity.permissionTipDialog.show(activity.supportFragmentManager, "134")
            }
            activity.permissionTipDialog.setConfirmClick(
                {
                    activity.recordUpEvent("PhoneBoost_PermissionApplication3_Click" + activity.getEventSuffix())
                    activity.recordUpEvent("PhoneBoost_PermissionApplication3_Check_Show" + activity.getEventSuffix())
                    activity.permissionTipDialog.dismiss()
                    // Only one guide opens per confirm, in fixed priority: usage access, then
                    // accessibility, then background pop. For example, a list holding
                    // accessibility and background pop opens the accessibility guide.
                    if (permissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                        activity.openPermissionGuide("android.permission.PACKAGE_USAGE_STATS")
                    } else if (permissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                        activity.openPermissionGuide(
                            "android.permission.BIND_ACCESSIBILITY_SERVICE"
                        )
                    } else if (permissionList.contains("BACKGROUND_POP")) {
                        activity.openPermissionGuide("BACKGROUND_POP")
                    }
                    // The step dialog is shown 100 ms after the guide starts, and only if the
                    // activity is not finishing by then.
                    BaseApp.postDelayed(
                        Runnable {
                            if (!activity.isFinishing) {
                                activity.permissionStepDialog.show(
                                    activity.supportFragmentManager,
                                    "134"
                                )
                            }
                        },
                        100
                    )
                }
            )
        }
    }

}
