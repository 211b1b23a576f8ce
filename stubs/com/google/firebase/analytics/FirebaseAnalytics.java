// Stand-in for Firebase (com.google.firebase), which no registry here serves. No network: the push
// token is made and kept on this device, analytics events are logged locally.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Logs events to the device log and keeps the last ones in memory (no upload). */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int KEPT_EVENTS = 500;
    private static volatile FirebaseAnalytics instance;

    private final Context context;
    private final List<String> events = new ArrayList<>();

    public static final class Event {
        public static final String APP_OPEN = "app_open";

        private Event() {
        }
    }

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    instance = new FirebaseAnalytics(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** Records one event: its name and, if given, its parameters. */
    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty()) {
            return;
        }
        StringBuilder line = new StringBuilder(name);
        if (params != null && !params.isEmpty()) {
            line.append(' ').append('{');
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    line.append(", ");
                }
                first = false;
                line.append(key).append('=').append(params.get(key));
            }
            line.append('}');
        }
        synchronized (events) {
            if (events.size() == KEPT_EVENTS) {
                events.remove(0);
            }
            events.add(line.toString());
        }
        Log.i(TAG, context.getPackageName() + " event " + line);
    }

    /** The events logged so far in this process, oldest first (at most the last 500). */
    public List<String> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
