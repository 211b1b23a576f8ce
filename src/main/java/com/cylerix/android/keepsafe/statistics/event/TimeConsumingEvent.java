package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** How long a task took, in ms, e.g. a virus scan ("virusScan"). */
public class TimeConsumingEvent extends BaseStatisticsEvent {
    public final String eventName = "time_consuming";
    private final long timeConsuming;
    private final String type;

    public TimeConsumingEvent(long timeConsuming, String type) {
        this.timeConsuming = timeConsuming;
        this.type = type;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", eventName);
        item.addProperty("type", type);
        item.addProperty("time_consuming", timeConsuming);
        item.addProperty("timestamp", System.currentTimeMillis());
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    /** Retries at most 3 times, 100 ms apart. */
    @Override
    public void onSendFailed(Context context, String eventList) {
        if (retryCount < 3) {
            retryCount += 1;
            try {
                Thread.sleep(100);
                send(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
