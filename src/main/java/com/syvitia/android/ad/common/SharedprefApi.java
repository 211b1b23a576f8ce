package com.syvitia.android.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The ad library's stored state: the last ad configuration, the show-report delays, the splash cache and report times. */
public class SharedprefApi {
    private static final String FILE = "syvitia_ad";
    private static final String AD_CONFIG = "ad_config", SHOW_RULE = "report_showad_rule", SPLASH = "splash_cache",
            LAST_CONFIG_TIME = "last_config_time", LAST_INSTALL_TIME = "last_report_install_time";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getAdConfig(Context context) { return sp(context).getString(AD_CONFIG, null); }
    public static void setAdConfig(Context context, String json) { sp(context).edit().putString(AD_CONFIG, json).apply(); }
    public static void removeAdConfig(Context context) { sp(context).edit().remove(AD_CONFIG).apply(); }

    public static long getLastConfigTime(Context context) { return sp(context).getLong(LAST_CONFIG_TIME, 0); }
    public static void setLastConfigTime(Context context, long time) { sp(context).edit().putLong(LAST_CONFIG_TIME, time).apply(); }

    public static long getLastReportInstallTime(Context context) { return sp(context).getLong(LAST_INSTALL_TIME, 0); }
    public static void setLastReportInstallTime(Context context, long time) { sp(context).edit().putLong(LAST_INSTALL_TIME, time).apply(); }

    public static String getSplashCache(Context context) { return sp(context).getString(SPLASH, null); }
    public static void setSplashCache(Context context, String json) { sp(context).edit().putString(SPLASH, json).apply(); }

    /** Delays in ms after which a shown ad is reported again (from the ad configuration); empty when none. */
    public static List<Integer> getReportShowadRule(Context context) {
        String json = sp(context).getString(SHOW_RULE, null);
        List<Integer> rule = json == null ? null : new Gson().fromJson(json, new TypeToken<List<Integer>>() { }.getType());
        return rule == null ? new ArrayList<>() : rule;
    }

    public static void setReportShowadRule(Context context, List<Integer> rule) {
        sp(context).edit().putString(SHOW_RULE, new Gson().toJson(rule == null ? new ArrayList<Integer>() : rule)).apply();
    }
}
