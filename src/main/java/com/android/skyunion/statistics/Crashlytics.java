package com.android.skyunion.statistics;

import android.util.Log;

/**
 * Crash-report wrapper. The crash service is outside this app, so the breadcrumbs and
 * exceptions are written to the log, where a crash collector can pick them up.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final java.util.ArrayDeque<String> LINES = new java.util.ArrayDeque<>();

    private Crashlytics() {
    }

    /** A breadcrumb with a log priority (android.util.Log.ERROR, ...). */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
        synchronized (LINES) {
            if (LINES.size() == 50) LINES.removeFirst();
            LINES.addLast((tag == null ? TAG : tag) + ": " + msg);
        }
    }

    /** The last 50 lines logged, oldest first; the crash sender adds them to the crash log. */
    public static java.util.List<String> recentLines() {
        synchronized (LINES) {
            return new java.util.ArrayList<>(LINES);
        }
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
