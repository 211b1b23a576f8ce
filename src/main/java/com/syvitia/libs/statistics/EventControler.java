package com.syvitia.libs.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.libs.base.common.SharedPref;

/**
 * The queue of custom events. Events are kept in SharedPref ("EVENT_CACHE") until sent; once as
 * many as the event level are waiting, or on flush, they go to the server together. A failed send
 * puts them back for the next flush.
 */
public class EventControler {
    private static final String CACHE = "EVENT_CACHE";
    private static final EventControler INSTANCE = new EventControler();

    public static EventControler getInstance() {
        return INSTANCE;
    }

    public void addEvent(Context context, String eventId, int level) {
        addEventWithData(context, eventId, null, level);
    }

    public void addEventWithData(Context context, String eventId, JsonObject data, int level) {
        if (context == null || eventId == null) return;
        JsonObject item = new JsonObject();
        item.addProperty("event", eventId);
        item.addProperty("timestamp", System.currentTimeMillis());
        if (data != null) item.add("data", data);
        int size;
        synchronized (this) {
            JsonArray queue = read(context);
            queue.add(item);
            SharedPref.putString(context, CACHE, queue.toString());
            size = queue.size();
        }
        if (size >= level) flush(context);
    }

    public void flush(Context context) {
        if (context == null) return;
        JsonArray batch;
        synchronized (this) {
            batch = read(context);
            if (batch.size() == 0) return;
            SharedPref.remove(context, CACHE);
        }
        new Batch(batch).send(context);
    }

    synchronized void putBack(Context context, JsonArray items) {
        JsonArray queue = read(context);
        for (JsonElement e : queue) items.add(e);
        SharedPref.putString(context, CACHE, items.toString());
    }

    private static JsonArray read(Context context) {
        try {
            String s = SharedPref.getString(context, CACHE, "");
            return s == null || s.isEmpty() ? new JsonArray() : JsonParser.parseString(s).getAsJsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    private static final class Batch extends BaseEvent {
        private final JsonArray items;

        Batch(JsonArray items) {
            this.items = items;
        }

        @Override
        protected JsonArray getEventData(Context context) {
            return items;
        }

        @Override
        public void onSendFailed(Context context, String eventList) {
            INSTANCE.putBack(context, items);
        }
    }
}
