/*
 * Reports one cpu_cooling record with the number of cooled apps from the constructor, plus the
 * time and the event name. It is always sent, and it is retried after a failure like the other
 * event types.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CpuCoolingEvent extends BaseStatisticsEvent {

    public final String eventName = "cpu_cooling";

    /**
     * Set once by the constructor and sent as cooling_app_cnt; zero is sent as is.
     */
    private int coolingAppCount = 0;

    public CpuCoolingEvent(int coolingAppCount) {
        this.coolingAppCount = coolingAppCount;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray eventArray = new JsonArray();
        JsonObject item = new JsonObject();
        try {
            item.addProperty("cooling_app_cnt", coolingAppCount);
            item.addProperty("timestamp", System.currentTimeMillis());
            item.addProperty("event", eventName);
            eventArray.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventArray;
    }

    @Override
    protected void onSendSuccess(Context context) {
        retryCount = 0;
    }

    @Override
    public void onSendFailed(Context context, String eventList) {
        // Up to three retries, separated by 100 ms sleeps; only onSendSuccess resets the counter.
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

    @Override
    protected boolean shouldSend(Context context) {
        return true;
    }

}
