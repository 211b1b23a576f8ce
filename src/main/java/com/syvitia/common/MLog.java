package com.syvitia.common;

import android.util.Log;

import com.syvitia.libs.base.constant.Constant;

/** The SDK's log. */
public class MLog {
    private static final String TAG = "MLog";

    private MLog() {
    }

    public static void log(String msg) {
        if (Constant.DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (Constant.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
