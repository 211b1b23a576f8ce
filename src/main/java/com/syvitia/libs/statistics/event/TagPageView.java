package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

/** One screen and how long it was open. */
public class TagPageView extends BaseEvent {
    public long duration;
    public String pageName;

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", "page_view");
        item.addProperty("timestamp", System.currentTimeMillis());
        item.addProperty("page_name", pageName);
        item.addProperty("duration", duration);
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }


}
