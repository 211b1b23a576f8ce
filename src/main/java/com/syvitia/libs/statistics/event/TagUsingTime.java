package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

/** Time spent in the foreground, from entering it to leaving it. */
public class TagUsingTime extends BaseEvent {
    /** Milliseconds in the foreground. */
    public long duration;

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", "using_time");
        item.addProperty("timestamp", System.currentTimeMillis());
        item.addProperty("duration", duration);
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }


}
