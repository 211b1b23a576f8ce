package com.syvitia.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.skyunion.android.base.utils.NetworkUtils;

import java.util.Locale;

/** Device facts for the SDK requests. */
public class DeviceUtil {
    private DeviceUtil() {
    }

    /** The Android id of this device and user. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? String.valueOf(Build.FINGERPRINT.hashCode()) : id;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The system language, e.g. "en" or "zh-CN". */
    public static String getSystemLanguage() {
        Locale l = Locale.getDefault();
        return TextUtils.isEmpty(l.getCountry()) ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
