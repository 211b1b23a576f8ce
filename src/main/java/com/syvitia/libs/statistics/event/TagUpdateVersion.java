package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

/** A change of the app version or of the system version. */
public class TagUpdateVersion extends BaseEvent {

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", "update_version");
        item.addProperty("timestamp", System.currentTimeMillis());
        item.addProperty("app_version", SharedPref.getString(context, "APPLASTVERSION", ""));
        item.addProperty("device_version", SharedPref.getString(context, "DEVICELASTVERSION", ""));
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }


}
