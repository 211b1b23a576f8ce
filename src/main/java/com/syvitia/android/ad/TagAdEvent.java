package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.android.ad.mode.AdBodyParam;
import com.syvitia.android.ad.statistics.ADBaseEvent;

public class TagAdEvent extends ADBaseEvent {

    private AdBodyParam adBodyParam;

    public AdBodyParam getAdBodyParam() {
        return adBodyParam;
    }

    public void setAdBodyParam(AdBodyParam adBodyParam) {
        this.adBodyParam = adBodyParam;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }


    @Override
    protected JsonArray getBody(Context context) {
        // adBodyParam must be set first, because a null value throws NullPointerException here.
        JsonArray body = new JsonArray();
        JsonObject adBody = new JsonObject();
        adBody.addProperty("event", adBodyParam.getEvent());
        adBody.addProperty("ad_id", adBodyParam.getAd_id());
        adBody.addProperty("ad_app_id", adBodyParam.getAd_app_id());
        adBody.addProperty("ad_type", adBodyParam.getAd_type());
        adBody.addProperty("ad_name", adBodyParam.getAd_name());
        adBody.addProperty("source", adBodyParam.getSource());
        // The unit id is sent under the key ad_position.
        adBody.addProperty("ad_position", adBodyParam.getAd_unitid());
        adBody.addProperty("app_ad_position", adBodyParam.getApp_ad_position());
        adBody.addProperty("pos_name", adBodyParam.getPos_name());
        adBody.addProperty("show_length", adBodyParam.getShow_length());
        adBody.addProperty("ad_feature", adBodyParam.getAd_feature());
        adBody.addProperty("app_feature", adBodyParam.getApp_feature());
        adBody.addProperty("uuid", adBodyParam.getUuid());
        adBody.addProperty("code", adBodyParam.getCode());
        // The four revenue fields are sent together, and only when paid_value is non-empty.
        // Otherwise all four keys are left out.
        if (!TextUtils.isEmpty(adBodyParam.getPaid_value())) {
            adBody.addProperty("paid_value", adBodyParam.getPaid_value());
            adBody.addProperty("currency", adBodyParam.getCurrency());
            adBody.addProperty("precision", adBodyParam.getPrecision());
            adBody.addProperty("ad_network", adBodyParam.getAd_network());
        }
        adBody.addProperty("is_finish", adBodyParam.getIs_finish());
        adBody.addProperty("online_time", adBodyParam.getOnline_time());
        adBody.addProperty("category", adBodyParam.getCategory());
        adBody.addProperty("timestamp", adBodyParam.getTimestamp());
        body.add(adBody);
        return body;
    }

    /**
     * Failed and successful sends are both ignored, so nothing is retried or recorded for ad
     * events.
     */
    @Override
    public void failed(Context context, String resp) {
    }

    @Override
    protected void success(Context context) {
    }
}
