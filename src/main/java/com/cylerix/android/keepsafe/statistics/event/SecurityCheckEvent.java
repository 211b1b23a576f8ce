/*
 * Reports one security_check record for each Security item passed to the constructor, naming the
 * item by its type under item_name, with the current time. It always passes shouldSend and resends
 * up to three times after a failure.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.cylerix.android.keepsafe.data.Security;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class SecurityCheckEvent extends BaseStatisticsEvent {

    private List<Security> securities;

    public final String eventName = "security_check";

    public SecurityCheckEvent(List<Security> securities) {
        this.securities = securities;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray eventArray = new JsonArray();
        // An empty list gives an empty array. An exception on one item is printed, and only that
        // item is dropped.
        for (Security security : securities) {
            try {
                JsonObject item = new JsonObject();
                item.addProperty("item_name", security.getType());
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
        // The retry count is inherited from BaseStatisticsEvent and is reset by onSendSuccess.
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
