/*
 * Reports one gameListAction record about a single package, holding the time, the device brand,
 * the package name, an integer action and the event name. Instances are built with create, which
 * sets both fields. Like the other event types, it always passes shouldSend and retries a failed
 * send.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skyunion.android.base.utils.DeviceUtils;

public class GameEvent extends BaseStatisticsEvent {
    /**
     * Public and mutable; the value is sent unchanged under the action key.
     */
    public int action;

    public final String eventName = "gameListAction";

    public String packageName;

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray eventArray = new JsonArray();
        JsonObject item = new JsonObject();
        try {
            item.addProperty("timestamp", System.currentTimeMillis());
            item.addProperty("brand", DeviceUtils.getBrand());
            // Gson writes a null packageName as JSON null instead of omitting the key.
            item.addProperty("package_name", packageName);
            item.addProperty("action", action);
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
        // Same bounded retry as the other events: up to three retries, 100 ms apart.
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

    public void setAction(int action) {
        this.action = action;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public static GameEvent create(int action, String packageName) {
        GameEvent event = new GameEvent();
        event.setAction(action);
        event.setPackageName(packageName);
        return event;
    }
}
