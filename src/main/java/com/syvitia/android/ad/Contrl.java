package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.SelfConfigListItem;
import com.syvitia.android.ad.mode.SelfConfigListItemUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the ad configuration that ServerApi stored: {"ad_domain", "report_showad_rule", "list": [SelfConfigListItem],
 * "backup": [GetAdListItem with "type"]}, and the cached splash ad.
 */
public class Contrl {
    private static final Gson GSON = new Gson();

    private static JsonObject config(Context context) {
        String json = SharedprefApi.getAdConfig(context);
        if (TextUtils.isEmpty(json)) return null;
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Unit id (as a string) → its configuration; null when no configuration is stored. */
    public static HashMap<String, SelfConfigListItem> getAdConfig(Context context) {
        JsonObject config = config(context);
        if (config == null || !config.has("list")) return null;
        HashMap<String, SelfConfigListItem> map = new HashMap<>();
        for (JsonElement e : config.getAsJsonArray("list")) {
            SelfConfigListItem item = GSON.fromJson(e, SelfConfigListItem.class);
            if (item.getUnitid() != null) map.put(item.getUnitid(), item);
        }
        return map;
    }

    public static SelfConfigListItem getConfigListItem(Context context, int unitid) {
        HashMap<String, SelfConfigListItem> map = getAdConfig(context);
        return map == null ? null : map.get(String.valueOf(unitid));
    }

    /** The source after current in sort order (the first one when current is null); null when none is left. */
    public static SelfConfigListItemUnit getNextSortGoogleUnitID(List<SelfConfigListItemUnit> units, SelfConfigListItemUnit current) {
        if (units == null || units.isEmpty()) return null;
        List<SelfConfigListItemUnit> sorted = new ArrayList<>(units);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.getSort(), b.getSort()));
        if (current == null) return sorted.get(0);
        int i = sorted.indexOf(current);
        return i >= 0 && i + 1 < sorted.size() ? sorted.get(i + 1) : null;
    }

    /** The configured backup self ad for an ad type, or null. */
    public static GetAdListItem getBackupListConfig(Context context, String type) {
        JsonObject config = config(context);
        if (config == null || !config.has("backup")) return null;
        JsonArray backup = config.getAsJsonArray("backup");
        for (JsonElement e : backup) {
            GetAdListItem item = GSON.fromJson(e, GetAdListItem.class);
            if (String.valueOf(item.getType()).equals(type)) return item;
        }
        return null;
    }

    /** Prefix for the relative picture and video URLs of self ads. */
    public static String getAdDomain(Context context) {
        JsonObject config = config(context);
        return config != null && config.has("ad_domain") ? config.get("ad_domain").getAsString() : "";
    }

    /** The splash ad last fetched by ServerApi.getSplashlistRespones, if it is still in its time window. */
    public static GetAdListItem getSplashCache(Context context) {
        String json = SharedprefApi.getSplashCache(context);
        if (TextUtils.isEmpty(json)) return null;
        GetAdListItem item = GSON.fromJson(json, GetAdListItem.class);
        long now = System.currentTimeMillis() / 1000;
        if (item.getEffective_end_time() > 0 && item.getEffective_end_time() < now) return null;
        return item;
    }
}
