package com.skyunion.android.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Facts about this app. */
public class Utils {
    private Utils() {
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? context.getPackageName() : label.toString();
    }
}
