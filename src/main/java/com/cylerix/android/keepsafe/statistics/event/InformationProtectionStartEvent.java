/*
 * Reports one information_protection_start record naming the package given to the constructor,
 * with the current time. It is always sent and is retried up to three times after a failed send.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class InformationProtectionStartEvent extends BaseStatisticsEvent {


    /**
     * Fixed at construction and sent as package_name; a null value becomes JSON null.
     */
    private String packageName;


    public final String eventName = "information_protection_start";

    public InformationProtectionStartEvent(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray eventArray = new JsonArray();
        try {
            JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("timestamp", System.currentTimeMillis());
                    jsonObject.addProperty("package_name", packageName);
                    jsonObject.addProperty("event", eventName);


            eventArray.add(jsonObject);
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
        // Retries are counted in the inherited retryCount and stop after three; an interrupted
        // pause ends the retry chain.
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
