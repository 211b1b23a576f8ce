package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

/** A failed statistics request, reported once the server answers again. */
public class TagHttpError extends BaseEvent {
    public String content;

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", "http_error");
        item.addProperty("timestamp", System.currentTimeMillis());
        item.addProperty("content", content);
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    @Override
    protected boolean shouldSend(Context context) {
        return content != null && !content.isEmpty();
    }

    /** Once reported, the stored error is cleared so the polling handler stops re-sending it. */
    @Override
    protected void onSendSuccess(Context context) {
        if (content.equals(SharedPref.getString(context, "TAGHTTPERROR", ""))) SharedPref.remove(context, "TAGHTTPERROR");
    }
}
