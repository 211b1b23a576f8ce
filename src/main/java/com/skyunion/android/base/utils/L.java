package com.skyunion.android.base.utils;

import android.util.Log;

/** The app's log, with one tag unless the caller names one. */
public class L {
    public static final String TAG = "BaseLog";
    /** Debug and verbose lines are written only while this is true. */
    public static boolean debugEnabled = true;

    private L() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (debugEnabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        if (debugEnabled) Log.v(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void printError(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
