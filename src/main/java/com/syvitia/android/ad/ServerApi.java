package com.syvitia.android.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.mode.AdBodyParam;
import com.syvitia.android.ad.mode.AdHeadParam;
import com.syvitia.android.ad.mode.GetAdList;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.statistics.ADIGGAgent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ad server's HTTP API. Every request is a POST of JSON to {url}/ad/{op} (url = what IGGAds.init was given)
 * with the signed device header of ADHttpBuild; every answer is {"code":0,"data":...}. Ad events go to /ad/event
 * through ADIGGAgent. Calls that fetch (config, list, splash) block: callers run them off the main thread.
 */
public class ServerApi {
    public static final String GOOGLESOURCE = "ironsource";
    public static final String SELFSOURCE = "self";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final long INSTALL_REPORT_INTERVAL = 24L * 3600 * 1000;
    private static final Gson GSON = new Gson();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    /** POSTs body to {url}/ad/{op}; the "data" of a code-0 answer, or null on any failure. */
    static JsonElement post(Context context, String op, JsonElement body) {
        AdHeadParam head = IGGAds.getIGGAds().getAdHeadParam();
        if (head == null || TextUtils.isEmpty(head.getUrl())) return null;
        ADIGGAgent.getIGGAgent().setContext(context);
        try {
            ADHttpBuild sign = new ADHttpBuild(context, head.getKey(), head.getApp_lang(), head.getApp_id(), head.getAd_app_id());
            String url = head.getUrl().replaceAll("/+$", "") + "/ad/" + op;
            Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(JSON, GSON.toJson(body)))
                    .header("base", sign.getBase() == null ? "" : sign.getBase())
                    .header("nonce", String.valueOf(sign.getNonce()))
                    .header("timestamp", String.valueOf(sign.getTimestamp()))
                    .header("sign", String.valueOf(sign.getSign()));
            String userId = ADIGGAgent.getIGGAgent().getUserId();
            if (userId != null) request.header("user_id", userId);
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) return null;
                JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                if (!answer.has("code") || answer.get("code").getAsInt() != 0) return null;
                return answer.has("data") ? answer.get("data") : new JsonObject();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Fetches and stores the ad configuration; a failed fetch keeps the stored one. Also sends the daily install report. */
    public static void getAdConfigRespones(Context context) {
        ADIGGAgent.getIGGAgent().setContext(context);
        JsonElement data = post(context, "config", new JsonObject());
        if (data != null && data.isJsonObject()) {
            JsonObject config = data.getAsJsonObject();
            SharedprefApi.setAdConfig(context, config.toString());
            List<Integer> rule = config.has("report_showad_rule")
                    ? GSON.fromJson(config.get("report_showad_rule"), new TypeToken<List<Integer>>() { }.getType()) : null;
            SharedprefApi.setReportShowadRule(context, rule);
            SharedprefApi.setLastConfigTime(context, System.currentTimeMillis());
        }
        if (System.currentTimeMillis() - SharedprefApi.getLastReportInstallTime(context) > INSTALL_REPORT_INTERVAL) {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            TagInstallEvent event = new TagInstallEvent();
            event.setAdBodyParam(packages);
            ADIGGAgent.getIGGAgent().onEvent(event);
        }
    }

    /** Fetches the splash ad of a unit into the splash cache (and its video into the media cache), on a background thread. */
    public static void getSplashlistRespones(Context context, int unitId) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            GetAdList list = getAdListRespones(app, 5, unitId, 1);
            if (list == null || list.getData() == null || list.getData().isEmpty()) {
                SharedprefApi.setSplashCache(app, null);
                return;
            }
            GetAdListItem item = list.getData().get(0);
            SharedprefApi.setSplashCache(app, GSON.toJson(item));
            if (!TextUtils.isEmpty(item.getVideoUrl())) {
                MediaPreloadUtils.preloadImage(app, Contrl.getAdDomain(app) + item.getVideoUrl());
            }
        }, "ad-splash").start();
    }

    /** The self-served ads of a unit (type 1 banner, 2 interstitial, 3 native, 4 rewarded, 5 splash); null on failure. */
    public static GetAdList getAdListRespones(Context context, int type, int unitid, int count) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("unitid", unitid);
        body.addProperty("count", count);
        JsonElement data = post(context, "list", body);
        if (data == null || !data.isJsonArray()) return null;
        GetAdList list = new GetAdList();
        List<GetAdListItem> items = GSON.fromJson(data, new TypeToken<List<GetAdListItem>>() { }.getType());
        for (GetAdListItem item : items) item.setUnitId(unitid);
        list.setData(items);
        return list;
    }

    public static void adShow(Context context, int unitid, String source, int delayMs, GetAdListItem item, UUID uuid) {
        AdBodyParam p = param("show", unitid, source, item, uuid);
        p.setShow_length(delayMs);
        send(context, p);
    }

    public static void adClick(Context context, int unitid, String source, GetAdListItem item, UUID uuid) {
        send(context, param("click", unitid, source, item, uuid));
    }

    public static void adClose(Context context, int unitid, String source, GetAdListItem item) {
        send(context, param("close", unitid, source, item, null));
    }

    public static void adReq(Context context, int unitid, String source, GetAdListItem item) {
        send(context, param("request", unitid, source, item, null));
    }

    public static void adReqError(Context context, int unitid, String code, String source) {
        AdBodyParam p = param("request_error", unitid, source, null, null);
        p.setCode(code);
        send(context, p);
    }

    public static void adInitError(Context context, int unitid, String code, String source) {
        AdBodyParam p = param("init_error", unitid, source, null, null);
        p.setCode(code);
        send(context, p);
    }

    /** A rewarded ad was watched to its end (isFinish 1) or left early (0). */
    public static void excitationEvent(Context context, GetAdListItem item, int unitid, String source, String code, int isFinish) {
        AdBodyParam p = param("reward", unitid, source, item, null);
        p.setCode(code);
        p.setIs_finish(isFinish);
        send(context, p);
    }

    /** The app reached a place where it would show this unit. */
    public static void adShowReport(Context context, int unitid) {
        send(context, param("should_show", unitid, null, null, null));
    }

    /** The app wanted to show this unit but had none ready. */
    public static void adInterruptReq(Context context, int unitid) {
        send(context, param("interrupt", unitid, null, null, null));
    }

    public static void adActivityStartReport(Context context, int unitid) {
        send(context, param("activity_start", unitid, null, null, null));
    }

    /** Sends a batch of events to /ad/event; the server's answer, or null when it failed. */
    public static String postEvents(Context context, JsonArray events) {
        JsonObject body = new JsonObject();
        body.add("events", events);
        JsonElement data = post(context, "event", body);
        return data == null ? null : data.toString();
    }

    private static AdBodyParam param(String event, int unitid, String source, GetAdListItem item, UUID uuid) {
        AdBodyParam p = new AdBodyParam();
        p.setEvent(event);
        p.setAd_unitid(unitid);
        p.setSource(source);
        AdHeadParam head = IGGAds.getIGGAds().getAdHeadParam();
        if (head != null) p.setAd_app_id(head.getAd_app_id());
        if (uuid != null) p.setUuid(uuid.toString());
        if (item != null) {
            p.setAd_id(item.getPoster_id());
            p.setAd_name(item.getName());
            p.setAd_type(item.getType());
            p.setAd_feature(item.getAd_feature());
            p.setApp_ad_position(item.getApp_ad_position());
            p.setOnline_time(item.getOnline_time());
            p.setCategory(item.getCategory());
        }
        p.setTimestamp(System.currentTimeMillis());
        return p;
    }

    private static void send(Context context, AdBodyParam p) {
        ADIGGAgent.getIGGAgent().setContext(context);
        TagAdEvent event = new TagAdEvent();
        event.setAdBodyParam(p);
        ADIGGAgent.getIGGAgent().onEvent(event);
    }
}
