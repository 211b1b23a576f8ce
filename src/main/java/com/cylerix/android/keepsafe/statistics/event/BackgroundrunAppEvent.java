/*
 * Reports one backgroundrun_app record for each app in the list passed to the constructor, each
 * with the package name, the current time and the event name. It always passes shouldSend and
 * retries failed sends using the counter in BaseStatisticsEvent.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class BackgroundrunAppEvent extends BaseStatisticsEvent {
    private List<DangerousPermissionsApp> apps;

    public final String eventName = "backgroundrun_app";

    public BackgroundrunAppEvent(List<DangerousPermissionsApp> apps) {
        this.apps = apps;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray eventArray = new JsonArray();
        // An empty list yields an empty array, and a null list throws here, outside the try. If
        // one app fails, that app is printed and left out while the rest are still added. The
        // timestamp is read per item, so records in one batch can differ slightly.
        for (DangerousPermissionsApp app : apps) {
            try {
                JsonObject item = new JsonObject();
                item.addProperty("package_name", app.getPackageName());
                item.addProperty("timestamp", System.currentTimeMillis());
                item.addProperty("event", eventName);
                eventArray.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return eventArray;
    }

    @Override
    protected void onSendSuccess(Context context) {
        retryCount = 0;
    }

    @Override
    public void onSendFailed(Context context, String eventList) {
        // Up to three retries, 100 ms apart; after that the failure is dropped.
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
