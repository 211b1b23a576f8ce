/*
 * Reports a single alive record holding the current time, the device brand and the event name. It
 * always passes shouldSend, and it resends after a failure using the counter inherited from
 * BaseStatisticsEvent.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skyunion.android.base.utils.DeviceUtils;

public class AppAliveEvent extends BaseStatisticsEvent {

    public final String eventName = "alive";

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray eventArray = new JsonArray();
        JsonObject item = new JsonObject();
        try {
            item.addProperty("timestamp", System.currentTimeMillis());
            item.addProperty("brand", DeviceUtils.getBrand());
            item.addProperty("event", eventName);
            eventArray.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventArray;
    }

    @Override
    protected void onSendSuccess(Context context) {
        // A success resets the counter, so a later failure on the same instance gets a fresh set
        // of retries.
        retryCount = 0;
    }

    @Override
    public void onSendFailed(Context context, String eventList) {
        // Counts 0, 1 and 2 pass this check, so up to three retries are allowed, each after a 100
        // ms pause on the calling thread.
        if (retryCount < 3) {
            retryCount += 1;
            try {
                // If the pause is interrupted, send is not called and the retry chain ends, but
                // the counter has already been incremented.
                Thread.sleep(100);
                send(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean shouldSend(Context context) {
        return true;
    }

}
