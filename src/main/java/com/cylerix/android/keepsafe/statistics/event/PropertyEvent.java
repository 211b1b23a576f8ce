package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** A user property (a setting's value), e.g. "function_abnormal_poweruse_notice" = "Y". */
public class PropertyEvent extends BaseStatisticsEvent {
    public final String eventName = "property";
    private final String propertyName;
    private final String propertyValue;

    public PropertyEvent(String propertyName, String propertyValue) {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", eventName);
        item.addProperty("property_name", propertyName);
        item.addProperty("property_value", propertyValue);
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
