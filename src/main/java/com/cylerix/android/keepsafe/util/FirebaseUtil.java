package com.cylerix.android.keepsafe.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.skyunion.android.base.BaseApp;

/** Firebase Analytics events with one parameter. */
public class FirebaseUtil {
    public static void logEventWithParam(String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        FirebaseAnalytics.getInstance(BaseApp.getInstance().getContext()).logEvent(event, params);
    }
}
