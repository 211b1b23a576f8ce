/*
 * Turns a list of apps into statistics records and re-sends them after failures: getEventData
 * builds one JSON object per app with its package name, the current time and the event name, while
 * onSendFailed waits 100 ms on the calling thread and calls send again.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class SensitiveAppEvent extends BaseStatisticsEvent {
    public final String eventName = "sensitive_app";
    private List<DangerousPermissionsApp> apps;

    public SensitiveAppEvent(List<DangerousPermissionsApp> apps) {
        this.apps = apps;
    }

    @Override
    protected void onSendSuccess(Context context) {
        this.retryCount = 0;
    }

    @Override
    public void onSendFailed(Context context, String content) {
        // retryCount runs 0, 1, 2, 3, so a run of failures gets at most three resends; an
        // interrupted sleep skips the resend but still uses up a retry.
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
        for (DangerousPermissionsApp app : apps) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("package_name", app.getPackageName());
                jsonObject.addProperty("timestamp", System.currentTimeMillis());
                jsonObject.addProperty("event", eventName);
                jsonArray.add(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }
}
