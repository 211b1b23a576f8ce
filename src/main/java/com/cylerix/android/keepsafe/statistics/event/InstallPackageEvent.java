/*
 * Reports one install_package record for each package name in the constructor's list, each with
 * the current time and the device brand. It always passes shouldSend and retries a failed send
 * like the other event types.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skyunion.android.base.utils.DeviceUtils;

import java.util.List;

public class InstallPackageEvent extends BaseStatisticsEvent {

    private List<String> packages;

    public final String eventName = "install_package";

    public InstallPackageEvent(List<String> packages) {
        this.packages = packages;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray eventArray = new JsonArray();
        // Example: a list of two names yields two objects that differ only in package_name and
        // possibly timestamp. An empty list yields an empty array.
        for (String packageName : packages) {
            try {
                JsonObject item = new JsonObject();
                item.addProperty("timestamp", System.currentTimeMillis());
                item.addProperty("brand", DeviceUtils.getBrand());
                item.addProperty("event", eventName);
                item.addProperty("package_name", packageName);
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
        // Up to three retries, 100 ms apart; the counter is reset only by a success.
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
