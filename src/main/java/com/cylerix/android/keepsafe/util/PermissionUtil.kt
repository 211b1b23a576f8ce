@file:JvmName("PermissionUtilKt")

package com.cylerix.android.keepsafe.util

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.SPHelper
import java.util.concurrent.Executors

/**
 * The app's permission state. Lists of missing permissions hold Manifest names, plus
 * [BACKGROUND_POP] for the vendor "display pop-up windows while running in the background"
 * setting, which has no Manifest name.
 */
private const val BACKGROUND_POP = "BACKGROUND_POP"

/** Set by the screens when the user confirms the background pop-up setting by hand. */
private const val SP_BACKGROUND_POP_CONFIRMED = "open_background_pop_permission"

/** MIUI's app-op for starting activities from the background. */
private const val OP_BACKGROUND_START_ACTIVITY = 10021

private val permissionExecutor = Executors.newSingleThreadExecutor()
private val mainHandler = Handler(Looper.getMainLooper())

private fun appContext(context: Context?): Context = context ?: BaseApp.getInstance().context

// ---- single checks ----

/** Usage access (PACKAGE_USAGE_STATS) is granted to this app. */
fun hasUsageStatsPermission(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
    @Suppress("DEPRECATION")
    val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    return if (mode == AppOpsManager.MODE_DEFAULT) {
        context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
    } else {
        mode == AppOpsManager.MODE_ALLOWED
    }
}

/** The device has a usage-access settings screen the user can be sent to. */
fun isUsageAccessAvailable(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false
    val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
    return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
}

/** The app may draw over other apps (SYSTEM_ALERT_WINDOW). */
fun hasOverlayPermission(context: Context): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}

/**
 * The vendor background pop-up setting is on. Systems without such a setting always pass; MIUI
 * is asked through its app-op; on the others the user's own confirmation is what is known.
 */
fun hasBackgroundPopupPermission(context: Context): Boolean {
    if (!DeviceUtils.requiresPopupPermission()) return true
    if (DeviceUtils.isMiui()) {
        try {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val method = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
            )
            val mode = method.invoke(appOps, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.packageName) as Int
            return mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            // fall back to the user's confirmation
        }
    }
    return SPHelper.getInstance().getBoolean(SP_BACKGROUND_POP_CONFIRMED, false)
}

/** Opens the vendor screen of the background pop-up setting, or this app's details screen. */
fun openBackgroundPopSettings(context: Context) {
    val pkg = context.packageName
    val intents = ArrayList<Intent>()
    if (DeviceUtils.isMiui()) {
        intents.add(Intent("miui.intent.action.APP_PERM_EDITOR").apply {
            setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            putExtra("extra_pkgname", pkg)
        })
        intents.add(Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg))
    } else if (DeviceUtils.isVivo()) {
        intents.add(Intent().apply {
            component = ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
            putExtra("packagename", pkg)
        })
    } else if (DeviceUtils.isOppo()) {
        intents.add(Intent().apply {
            component = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity")
            putExtra("packageName", pkg)
        })
    }
    intents.add(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null)))
    for (intent in intents) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            return
        } catch (e: ActivityNotFoundException) {
            // try the next screen
        } catch (e: SecurityException) {
            // try the next screen
        }
    }
}

fun hasReadPhoneStatePermission(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
}

/** Data monitoring reads usage stats and the phone state (for the SIM's traffic). */
fun hasDataMonitorPermission(context: Context): Boolean {
    return hasUsageStatsPermission(context) && hasReadPhoneStatePermission(context)
}

/** One of this app's accessibility services is switched on. */
private fun hasAccessibilityPermission(context: Context): Boolean {
    val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        ?: return false
    return enabled.split(':').any { it.startsWith(context.packageName + "/") }
}

private fun hasNotificationListenerPermission(context: Context): Boolean {
    return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
}

// ---- lists of missing permissions ----

/** Usage access, if the device offers it and it is off. */
fun getMissingUsagePermissions(context: Context?): ArrayList<String> {
    val ctx = appContext(context)
    val list = ArrayList<String>()
    if (!hasUsageStatsPermission(ctx) && isUsageAccessAvailable(ctx)) list.add(Manifest.permission.PACKAGE_USAGE_STATS)
    return list
}

/** What the home features and the floating ball need: usage access, overlay, background pop-up. */
fun getMissingPermissions(context: Context?): ArrayList<String> {
    val ctx = appContext(context)
    val list = getMissingUsagePermissions(ctx)
    if (!hasOverlayPermission(ctx)) list.add(Manifest.permission.SYSTEM_ALERT_WINDOW)
    if (!hasBackgroundPopupPermission(ctx)) list.add(BACKGROUND_POP)
    return list
}

/** Nothing of [getMissingPermissions] is missing. */
fun hasAllPermissions(context: Context): Boolean = getMissingPermissions(context).isEmpty()

/** What phone boost needs, in guide order: usage access, accessibility, background pop-up. */
fun getLackPermissionList(context: Context): ArrayList<String> {
    val list = getMissingUsagePermissions(context)
    if (!hasAccessibilityPermission(context)) list.add(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)
    if (!hasBackgroundPopupPermission(context)) list.add(BACKGROUND_POP)
    return list
}

fun hasAcceleratePermission(context: Context): Boolean = getLackPermissionList(context).isEmpty()

/** What power saving needs: the accessibility service that stops apps. */
fun getDeniedPermissions(context: Context): ArrayList<String> {
    val list = ArrayList<String>()
    if (!hasAccessibilityPermission(context)) list.add(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)
    return list
}

/** What information protection needs: background pop-up, notification access, overlay. */
fun getPermissionStates(context: Context): ArrayList<String> {
    val list = ArrayList<String>()
    if (!hasBackgroundPopupPermission(context)) list.add(BACKGROUND_POP)
    if (!hasNotificationListenerPermission(context)) list.add(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)
    if (!hasOverlayPermission(context)) list.add(Manifest.permission.SYSTEM_ALERT_WINDOW)
    return list
}

fun hasRequiredPermissions(context: Context): Boolean = getPermissionStates(context).isEmpty()

// ---- names shown to the user ----

fun getUsageName(context: Context): String = context.getString(UtilRes.usageName())

fun getAccessibilityName(context: Context): String = context.getString(UtilRes.accessibilityName())

fun getBackgroundName(context: Context): String = context.getString(UtilRes.backgroundPopName())

fun getNotificationName(context: Context): String = context.getString(UtilRes.notificationListenerName())

fun getSelfStartName(context: Context): String = context.getString(UtilRes.selfStartName())

// ---- dangerous permissions of other apps ----

/** Dangerous permissions by group code (index into [UtilRes.PERMISSION_GROUP_RES]). */
private val permissionGroups: List<Set<String>> = listOf(
    setOf("android.permission.CAMERA"),
    setOf("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"),
    setOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_BACKGROUND_LOCATION"),
    setOf("android.permission.RECORD_AUDIO"),
    setOf("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS", "android.permission.CALL_PHONE",
        "android.permission.ANSWER_PHONE_CALLS", "com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission.USE_SIP"),
    setOf("android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS",
        "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS"),
    setOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
    setOf("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"),
    setOf("android.permission.BODY_SENSORS"),
    setOf("android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.PROCESS_OUTGOING_CALLS")
)

/** Title (isTitle) or description of a dangerous permission group code. */
fun getPermissionStringRes(type: Int, isTitle: Boolean): Int {
    val res = UtilRes.PERMISSION_GROUP_RES[type.coerceIn(0, UtilRes.PERMISSION_GROUP_RES.size - 1)]
    return if (isTitle) res[0] else res[1]
}

/** Group codes the package holds (first) and asks for without holding (second); null if not installed. */
private fun permissionGroupsOf(context: Context, pkg: String): Pair<List<Int>, List<Int>>? {
    val info: PackageInfo = try {
        context.packageManager.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS)
    } catch (e: PackageManager.NameNotFoundException) {
        return null
    }
    val requested = info.requestedPermissions ?: return Pair(emptyList(), emptyList())
    val flags = info.requestedPermissionsFlags
    val granted = sortedSetOf<Int>()
    val asked = sortedSetOf<Int>()
    requested.forEachIndexed { i, name ->
        val group = permissionGroups.indexOfFirst { it.contains(name) }
        if (group < 0) return@forEachIndexed
        asked.add(group)
        if (flags != null && i < flags.size && flags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0) granted.add(group)
    }
    return Pair(granted.toList(), asked.filter { it !in granted })
}

/** How many dangerous permission groups the package holds. */
fun getDangerousPermissionCount(context: Context, pkg: String): Int =
    permissionGroupsOf(context, pkg)?.first?.size ?: 0

/** Reads the package's dangerous permission groups off the main thread and reports them on it. */
fun loadAppPermissions(context: Context, pkg: String, callback: GetPermissionCallback) {
    val appContext = context.applicationContext
    permissionExecutor.execute {
        val groups = permissionGroupsOf(appContext, pkg)
        mainHandler.post { callback.onPermissionsResult(groups?.first, groups?.second?.size ?: 0) }
    }
}
