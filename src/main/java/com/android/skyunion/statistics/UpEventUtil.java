package com.android.skyunion.statistics;

import android.util.Log;

/**
 * Analytics events of the component modules (battery, reject call). The analytics service is
 * outside this app, so each event goes to the log.
 */
public class UpEventUtil {
    private static final String TAG = "UpEvent";

    private UpEventUtil() {
    }

    public static void sendEvent(String eventId) {
        if (eventId == null || eventId.isEmpty()) return;
        Log.i(TAG, eventId);
    }
}
