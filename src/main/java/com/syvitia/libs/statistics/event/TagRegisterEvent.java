package com.syvitia.libs.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

/** The user id the app was given, reported once. */
public class TagRegisterEvent extends BaseEvent {

    @Override
    protected JsonArray getEventData(Context context) {
        JsonObject item = new JsonObject();
        item.addProperty("event", "register");
        item.addProperty("timestamp", System.currentTimeMillis());
        item.addProperty("register_user_id", IGGAgent.getUserId(context));
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    /** Once, when a user id is bound: after a success REGISTER_TIME is set. */
    @Override
    protected boolean shouldSend(Context context) {
        return !IGGAgent.getUserId(context).isEmpty() && SharedPref.getLong(context, "REGISTER_TIME", 0L) == 0L;
    }

    @Override
    protected void onSendSuccess(Context context) {
        SharedPref.putLong(context, "REGISTER_TIME", System.currentTimeMillis());
    }
}
