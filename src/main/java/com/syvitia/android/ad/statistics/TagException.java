package com.syvitia.android.ad.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** An ad library failure report: an init exception, or (after setErrorType) a unit that loaded nothing. */
public class TagException extends ADBaseEvent {
    public String requestBody;
    private String event = "ad_exception";
    private final long createdTime = System.currentTimeMillis();

    public void setErrorType() {
        event = "ad_load_error";
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return false;
    }

    @Override
    protected JsonArray getBody(Context context) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        o.addProperty("content", requestBody);
        o.addProperty("timestamp", createdTime);
        JsonArray body = new JsonArray();
        body.add(o);
        return body;
    }

    @Override
    public void failed(Context context, String resp) {
    }

    @Override
    protected void success(Context context) {
    }
}
