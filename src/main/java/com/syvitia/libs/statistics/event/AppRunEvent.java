package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

/**
 * "The app is running", with the device's memory and storage sizes. Many calls create it (every
 * tracked event, every poll); it goes out at most once per poll interval (5 minutes), the time of
 * the last success being kept as "APP_RUN_TIME".
 */
public class AppRunEvent extends BaseEvent {
    static final long INTERVAL_MS = 5 * 60 * 1000L;

    public static AppRunEvent create(Context context) {
        return new AppRunEvent();
    }

    @Override
    protected boolean shouldSend(Context context) {
        return System.currentTimeMillis() - SharedPref.getLong(context, "APP_RUN_TIME", 0L) >= INTERVAL_MS;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", "app_run");
        item.addProperty("memory", IGGAgent.getMemorySize(context));
        item.addProperty("storage", IGGAgent.getStorageSize(context));
        item.addProperty("timestamp", System.currentTimeMillis());
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    @Override
    protected void onSendSuccess(Context context) {
        SharedPref.putLong(context, "APP_RUN_TIME", System.currentTimeMillis());
    }
}
