package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

/** The first start of the app on this device. */
public class TagInstall extends BaseEvent {

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", "install");
        item.addProperty("timestamp", System.currentTimeMillis());

        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    /** Once per install: after a success INSTALL_TIME is set and later calls send nothing. */
    @Override
    protected boolean shouldSend(Context context) {
        return SharedPref.getLong(context, "INSTALL_TIME", 0L) == 0L;
    }

    @Override
    protected void onSendSuccess(Context context) {
        SharedPref.putLong(context, "INSTALL_TIME", System.currentTimeMillis());
    }
}
