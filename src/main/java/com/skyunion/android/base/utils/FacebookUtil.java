package com.skyunion.android.base.utils;

import android.util.Log;

/**
 * App events for the Facebook ads attribution. The Facebook service is outside this app, so the
 * events go to the log.
 */
public class FacebookUtil {
    private static final String TAG = "FacebookEvent";

    private FacebookUtil() {
    }

    public static void logEvent(String event) {
        if (event == null) return;
        Log.i(TAG, event);
    }

    public static void logEventWithParam(String event, String key, String value) {
        if (event == null) return;
        Log.i(TAG, event + " {" + key + "=" + value + "}");
    }
}
