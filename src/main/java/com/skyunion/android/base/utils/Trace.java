package com.skyunion.android.base.utils;

import android.util.Log;

/** Trace lines of the lock and safe-box services. */
public class Trace {
    private static final String TAG = "Trace";

    private Trace() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (L.debugEnabled) Log.d(TAG, String.valueOf(msg));
    }
}
