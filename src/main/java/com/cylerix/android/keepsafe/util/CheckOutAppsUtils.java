package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Packages the cleaning, boost and security lists leave alone: this app, the core system
 * packages, the launchers and the keyboard in use.
 */
public final class CheckOutAppsUtils {
    private static final Set<String> CORE_PACKAGES = new HashSet<>(Arrays.asList(
            "android", "com.android.systemui", "com.android.phone", "com.android.settings",
            "com.android.providers.settings", "com.android.providers.telephony",
            "com.android.vending", "com.google.android.gms", "com.google.android.gsf",
            "com.android.bluetooth", "com.android.nfc", "com.android.server.telecom"));

    private CheckOutAppsUtils() {
    }

    public static boolean isWhitelisted(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return true;
        }
        Context context = Utils.getApp();
        if (pkg.equals(context.getPackageName()) || CORE_PACKAGES.contains(pkg)) {
            return true;
        }
        String ime = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (ime != null && ime.startsWith(pkg + "/")) {
            return true;
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(home, 0);
        for (ResolveInfo info : launchers) {
            if (info.activityInfo != null && pkg.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
