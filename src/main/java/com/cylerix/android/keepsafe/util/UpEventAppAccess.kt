package com.cylerix.android.keepsafe.util

import android.Manifest
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import com.cylerix.android.keepsafe.statistics.UpEventUtil

/** Reports which accesses the app holds as user properties ("Y"/"N"). */
class UpEventAppAccess {
    companion object {
        @JvmStatic
        fun reportAccess(context: Context?) {
            val ctx = context ?: return
            fun yn(b: Boolean) = if (b) "Y" else "N"
            UpEventUtil.logProperty("permission_usage", yn(hasUsageStatsPermission(ctx)))
            UpEventUtil.logProperty("permission_overlay", yn(hasOverlayPermission(ctx)))
            UpEventUtil.logProperty("permission_storage", yn(ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
            UpEventUtil.logProperty("permission_notification_listener",
                yn(NotificationManagerCompat.getEnabledListenerPackages(ctx).contains(ctx.packageName)))
            UpEventUtil.logProperty("permission_autostart", yn(CleanPermissionHelper.isAutoStartAllowed()))
        }
    }
}
