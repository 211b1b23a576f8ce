package com.skyunion.android.base.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.skyunion.android.base.BaseApp;

/** App-lock helpers. */
public class LockUtil {
    private LockUtil() {
    }

    /** Shows the home screen. */
    public static void goHome(Context context) {
        if (context == null) return;
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }

    /** Drops the current unlock, so the lock service asks again for this app. */
    public static void relock(Context context) {
        BaseApp.isUnlocked = false;
    }

    /** The app may read which app is in front (usage access). */
    public static boolean isLockPermissionGranted(Context context) {
        return PermissionsHelper.hasUsageStatsPermission(context);
    }

    /** This system needs usage access for the app lock (Android 5 and later). */
    public static boolean isLockPermissionRequired(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
