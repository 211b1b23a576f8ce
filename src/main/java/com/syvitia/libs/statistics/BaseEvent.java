package com.syvitia.libs.statistics;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.common.AppUtil;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.base.http.OkHttpUtility;

import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One statistics report: a subclass builds its items, decides whether it is due, and hears of the
 * outcome. send posts the items with the agent's app id, user id, channel, language and game id to
 * the statistics server URL given to IGGAgent.init. Sends started on the main thread run on one
 * background thread; a failed send is recorded as "TAGHTTPERROR" for the polling handler to report.
 */
public abstract class BaseEvent {
    private static final String TAG = "IGGAgent";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "statistics-sender");
        t.setDaemon(true);
        return t;
    });

    /** The items to send; null or empty sends nothing. */
    protected abstract JsonArray getEventData(Context context);

    /** Whether this report is due now. */
    protected boolean shouldSend(Context context) {
        return true;
    }

    protected void onSendSuccess(Context context) {
    }

    /** eventList is the JSON of the items that did not arrive. */
    public void onSendFailed(Context context, String eventList) {
    }

    public void send(Context context) {
        if (context == null) return;
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SENDER.execute(() -> sendNow(app));
        } else {
            sendNow(app);
        }
    }

    private void sendNow(Context context) {
        JsonArray data;
        try {
            if (!shouldSend(context)) return;
            data = getEventData(context);
        } catch (Exception e) {
            Log.e(TAG, "event not built: " + e);
            return;
        }
        if (data == null || data.size() == 0) return;
        String url = IGGAgent.getUrl(context);
        if (TextUtils.isEmpty(url)) {
            onSendFailed(context, data.toString());
            return;
        }
        String error;
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(JSON, body(context, data).toString())).build();
            try (Response response = OkHttpUtility.getClient().newCall(request).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful() && JsonParser.parseString(text).getAsJsonObject().get("code").getAsInt() == 0) {
                    onSendSuccess(context);
                    return;
                }
                error = "HTTP " + response.code() + " " + text;
            }
        } catch (Exception e) {
            error = e.toString();
        }
        Log.e(TAG, getClass().getSimpleName() + " not sent: " + error);
        if (!(this instanceof com.syvitia.libs.statistics.event.TagHttpError)) {
            SharedPref.putString(context, "TAGHTTPERROR", getClass().getSimpleName() + ": " + error);
        }
        onSendFailed(context, data.toString());
    }

    private static JsonObject body(Context context, JsonArray data) {
        long timestamp = System.currentTimeMillis();
        int appId = IGGAgent.getAppId(context);
        JsonObject o = new JsonObject();
        o.addProperty("app_id", appId);
        o.addProperty("user_id", IGGAgent.getUserId(context));
        o.addProperty("channel", IGGAgent.getChannel(context));
        o.addProperty("language", IGGAgent.getLanguage(context));
        o.addProperty("game_id", SharedPref.getString(context, "gameIggId", ""));
        o.addProperty("advertising_id", IGGAgent.getAdvertisingId(context));
        o.addProperty("app_version", AppUtil.getVersionCode(context));
        o.addProperty("device_model", Build.MODEL);
        o.addProperty("os_version", Build.VERSION.RELEASE);
        o.addProperty("timestamp", timestamp);
        o.addProperty("sign", md5(appId + "" + timestamp + IGGAgent.getAppKey(context)));
        o.add("data", data);
        return o;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
