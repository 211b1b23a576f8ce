/*
 * Helpers for the app's permission state: which special permissions still need requesting, which
 * device-specific usage-access text to show, and whether system settings may be written. Helpers
 * taking a nullable Context fall back to the BaseApp context.
 */
@file:JvmName("PermissionUtilKt")

package com.cylerix.android.battery.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.cylerix.android.battery.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.PermissionsHelper

fun getRequiredPermissions(context: Context?): ArrayList<String> {
    val appContext = context ?: BaseApp.getInstance().getContext()
    val list = ArrayList<String>()
    // Usage-stats access is only checked from Lollipop on, so below that the returned list is
    // always empty.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (!PermissionsHelper.hasUsageStatsPermission(appContext)) {
            // The permission is added only when access is missing and the device offers it, so an
            // empty list means nothing to request.
            if (PermissionsHelper.isUsageStatsAvailable(appContext)) list.add(Manifest.permission.PACKAGE_USAGE_STATS)
        }
    }
    return list
}

fun getAppUsePermissionText(context: Context?): String {
    val appContext = context ?: BaseApp.getInstance().getContext()
    if (DeviceUtils.isOppo()) return appContext.getString(R.string.PhoneBoost_AppUsePermission_OPPO)
    if (DeviceUtils.isVivo()) return appContext.getString(R.string.PhoneBoost_AppUsePermission_VIVO)
    if (DeviceUtils.isHuawei()) return appContext.getString(R.string.PhoneBoost_AppUsePermission_Huawei)
    if (DeviceUtils.isXiaomi()) return appContext.getString(R.string.PhoneBoost_AppUsePermission_MI)
    if (DeviceUtils.isSamsung()) return appContext.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
    // Devices matching none of the checks get the same text as Samsung.
    return appContext.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
}

fun canWriteSettings(context: Context): Boolean {
    // From Marshmallow this is a special grant queried through Settings.System.canWrite instead of
    // a runtime permission check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return Settings.System.canWrite(context)
    } else {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_SETTINGS
        ) == PackageManager.PERMISSION_GRANTED
    }
}
