/*
 * Reports one speed value, a long, as a statistics record: getEventData wraps it, the current time
 * and the event name in a one-element JSON array, and onSendFailed re-sends after a 100 ms pause
 * until three retries are used, with onSendSuccess resetting the count.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class WifiProtectSpeedEvent extends BaseStatisticsEvent {
    public final String eventName = "wifi_protect_speed";
    private long speed;

    public WifiProtectSpeedEvent(long speed) {
        this.speed = speed;
    }

    @Override
    protected void onSendSuccess(Context context) {
        this.retryCount = 0;
    }

    @Override
    public void onSendFailed(Context context, String content) {
        // retryCount counts resends since the last success; once it reaches 3, further failures
        // are dropped.
        if (retryCount < 3) {
            retryCount++;

            try {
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

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray jsonArray = new JsonArray();
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("timestamp", System.currentTimeMillis());
            jsonObject.addProperty("event", eventName);
            jsonObject.addProperty("speed", speed);
            jsonArray.add(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
}
