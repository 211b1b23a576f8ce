package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily "the user used the app" report. It goes out once a day per user: a success stores the
 * day under "RECORD_DAY_INTERACT_" + user id, and the agent clears that record when the language
 * changes.
 */
public class AppInteractLaunchEvent extends BaseEvent {
    private final String day;

    private AppInteractLaunchEvent(String day) {
        this.day = day;
    }

    public static AppInteractLaunchEvent create(Context context) {
        if (context == null) return null;
        return new AppInteractLaunchEvent(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }

    private static String key(Context context) {
        return "RECORD_DAY_INTERACT_" + IGGAgent.getUserId(context);
    }

    @Override
    protected boolean shouldSend(Context context) {
        return !day.equals(SharedPref.getString(context, key(context), ""));
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", "interact_launch");
        item.addProperty("day", day);
        item.addProperty("timestamp", System.currentTimeMillis());
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    @Override
    protected void onSendSuccess(Context context) {
        SharedPref.putString(context, key(context), day);
    }
}
