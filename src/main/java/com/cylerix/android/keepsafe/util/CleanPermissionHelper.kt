package com.cylerix.android.keepsafe.util

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.android.skyunion.bonus.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.SPHelper

/**
 * Auto-start ("self start") permission: vendors (MIUI, EMUI, ColorOS, Vivo, ...) keep it on their own
 * settings screen and offer no API to read it, so the state is what the user confirms on return
 * from that screen (SP "background_auto_start_is_allowed").
 */
object CleanPermissionHelper {
    const val KEY_AUTO_START_ALLOWED = "background_auto_start_is_allowed"

    interface OnUserCheckCallback {
        /** The user came back from the settings page and said whether auto start is on. */
        fun onUserCheck(isAutoStart: Boolean)

        /** No settings page could be opened or the user closed the question. */
        fun onCancel()
    }

    private val AUTO_START_COMPONENTS = listOf(
        ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
        ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
        ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
        ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
        ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
    )

    private fun autoStartIntent(context: Context): Intent? {
        val pm = context.packageManager
        for (component in AUTO_START_COMPONENTS) {
            val intent = Intent().setComponent(component)
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) return intent
        }
        return null
    }

    /** The device has a vendor auto-start settings screen. */
    @JvmStatic
    fun supportsAutoStart(): Boolean = autoStartIntent(BaseApp.getInstance().context) != null

    /** Auto start must be asked for: the vendor screen exists and the user has not confirmed it yet. */
    @JvmStatic
    fun needAutoStartPermission(): Boolean = supportsAutoStart() && !isAutoStartAllowed()

    @JvmStatic
    fun isAutoStartAllowed(): Boolean = SPHelper.getInstance().getBoolean(KEY_AUTO_START_ALLOWED, false)

    /** Opens the vendor auto-start screen (app details where there is none); false when nothing opened. */
    @JvmStatic
    fun openAutoStartSetting(activity: Activity, requestCode: Int?): Boolean {
        val intents = listOfNotNull(autoStartIntent(activity),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", activity.packageName, null)))
        for (intent in intents) {
            try {
                if (requestCode != null) activity.startActivityForResult(intent, requestCode) else activity.startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
            } catch (e: SecurityException) {
            }
        }
        return false
    }

    /**
     * Opens the auto-start screen with the guide overlay; when the user is back on [activity], asks
     * whether auto start is now on and stores the answer.
     */
    @JvmStatic
    fun requestAutoStart(activity: Activity, callback: OnUserCheckCallback) {
        if (!openAutoStartSetting(activity, null)) {
            callback.onCancel()
            return
        }
        activity.application.registerActivityLifecycleCallbacks(object : SimpleLifecycle() {
            override fun onActivityResumed(a: Activity) {
                if (a !== activity) return
                activity.application.unregisterActivityLifecycleCallbacks(this)
                askUser(activity, callback)
            }

            override fun onActivityDestroyed(a: Activity) {
                if (a === activity) activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        })
    }

    private fun askUser(activity: Activity, callback: OnUserCheckCallback) {
        val answer = { allowed: Boolean ->
            SPHelper.getInstance().putBoolean(KEY_AUTO_START_ALLOWED, allowed)
            callback.onUserCheck(allowed)
        }
        if (activity.isFinishing) {
            callback.onCancel()
            return
        }
        val name = getSelfStartName(activity)
        AlertDialog.Builder(activity)
            .setTitle(name)
            .setMessage(activity.getString(R.string.Houtai_PermissionCheckDialoge_Content1).replace("%s", name))
            .setPositiveButton(android.R.string.yes) { _, _ -> answer(true) }
            .setNegativeButton(android.R.string.no) { _, _ -> answer(false) }
            .setOnCancelListener { callback.onCancel() }
            .show()
    }

    /** Whether the app may read and write the shared storage (all-files access from Android 11). */
    @JvmStatic
    fun hasStoragePermission(): Boolean {
        val context = BaseApp.getInstance().context
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && android.os.Environment.isExternalStorageManager()) return true
        return androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /** Opens the notification-listener access screen. */
    @JvmStatic
    fun openNotificationListenerSettings(activity: Activity, requestCode: Int) {
        try {
            activity.startActivityForResult(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), requestCode)
        } catch (e: ActivityNotFoundException) {
            activity.startActivityForResult(Intent(Settings.ACTION_SETTINGS), requestCode)
        }
    }

    private open class SimpleLifecycle : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, b: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    }
}
