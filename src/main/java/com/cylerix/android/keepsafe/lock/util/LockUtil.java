package com.cylerix.android.keepsafe.lock.util;

import android.content.Context;

import com.cylerix.android.keepsafe.util.PermissionUtilKt;
import com.skyunion.android.base.utils.DeviceUtils;

/** App-lock permission checks: the watcher needs usage access; some ROMs also need auto-start. */
public class LockUtil {
    private LockUtil() {
    }

    /** The lock watcher can run: it can read which app is in front. */
    public static boolean hasLockPermission(Context context) {
        return hasUsageStatsPermission(context);
    }

    public static boolean hasUsageStatsPermission(Context context) {
        return context != null && PermissionUtilKt.hasUsageStatsPermission(context);
    }

    /** This ROM stops background apps from starting unless the user allows auto-start. */
    public static boolean needsAutoStart() {
        return DeviceUtils.needsBackgroundStartPermission();
    }

    public static boolean isAutoStartRom() {
        return DeviceUtils.isAutoStartRom();
    }
}
