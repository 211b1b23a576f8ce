package com.syvitia.libs.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.libs.base.common.SharedPref;

/**
 * AppsFlyer set-up for the statistics agent: the dev key is the game id the agent is given, and
 * the agent's user id becomes AppsFlyer's customer user id.
 */
public class AppsFlyerHelper {
    private static boolean started;

    public static synchronized void init(Application application, String devKey) {
        if (started || application == null || TextUtils.isEmpty(devKey)) return;
        try {
            AppsFlyerLib lib = AppsFlyerLib.getInstance();
            lib.init(devKey, null, application);
            String userId = IGGAgent.getUserId(application);
            if (!TextUtils.isEmpty(userId)) lib.setCustomerUserId(userId);
            lib.start(application);
            started = true;
        } catch (Throwable t) {
            Log.e("AppsFlyerHelper", "init failed: " + t);
        }
    }

    public static void setUserId(Context context, String userId) {
        if (context == null || TextUtils.isEmpty(userId)) return;
        if (userId.equals(SharedPref.getString(context, "AppsFlyerUserId", ""))) return;
        try {
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
            SharedPref.putString(context, "AppsFlyerUserId", userId);
        } catch (Throwable t) {
            Log.e("AppsFlyerHelper", "setUserId failed: " + t);
        }
    }
}
