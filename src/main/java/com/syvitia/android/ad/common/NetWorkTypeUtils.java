package com.syvitia.android.ad.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.skyunion.android.base.BaseApp;

/** The current network type for the ad server's device header: "wifi", "mobile", "none" or the type name. */
public class NetWorkTypeUtils {
    public static String getNetWorkType() {
        try {
            Context context = BaseApp.getInstance().getContext();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "none";
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "mobile";
            return info.getTypeName();
        } catch (RuntimeException e) {
            return "none";
        }
    }
}
