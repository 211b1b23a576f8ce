package com.android.skyunion.statistics;

import android.util.Log;

/**
 * Crash-report wrapper. The crash service is outside this app, so the breadcrumbs and
 * exceptions are written to the log, where a crash collector can pick them up.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** A breadcrumb with a log priority (android.util.Log.ERROR, ...). */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(Log.INFO, TAG, msg);
    }

    /** A caught exception that is worth a report. */
    public static void logException(Throwable t) {
        if (t == null) return;
        Log.e(TAG, "non-fatal: " + t, t);
    }
}
