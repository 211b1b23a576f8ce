package com.syvitia.libs.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.security.SecureRandom;

/** SDK settings from the manifest meta-data, and random request nonces. */
public class IGGLibUtils {
    public static final String META_APP_ID = "SDK_APP_ID";
    public static final String META_APP_KEY = "SDK_APP_KEY";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private IGGLibUtils() {
    }

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(Math.max(0, length));
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }

    private static String meta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data == null || !data.containsKey(key)) return "";
            Object v = data.get(key);
            return v == null ? "" : String.valueOf(v);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Meta-data {@value #META_APP_ID} of the manifest, 0 if absent or not a number. */
    public static int getAppId(Context context) {
        try {
            return Integer.parseInt(meta(context, META_APP_ID).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Meta-data {@value #META_APP_KEY} of the manifest, "" if absent. */
    public static String getAppKey(Context context) {
        return meta(context, META_APP_KEY);
    }
}
