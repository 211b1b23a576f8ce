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
        adBody.a("event", adBodyParam.getEvent());
        adBody.a("ad_id", adBodyParam.getAd_id());
        adBody.a("ad_app_id", adBodyParam.getAd_app_id());
        adBody.a("ad_type", adBodyParam.getAd_type());
        adBody.a("ad_name", adBodyParam.getAd_name());
        adBody.a("source", adBodyParam.getSource());
        // The unit id is sent under the key ad_position.
        adBody.a("ad_position", adBodyParam.getAd_unitid());
        adBody.a("app_ad_position", adBodyParam.getApp_ad_position());
        adBody.a("pos_name", adBodyParam.getPos_name());
        adBody.a("show_length", adBodyParam.getShow_length());
        adBody.a("ad_feature", adBodyParam.getAd_feature());
        adBody.a("app_feature", adBodyParam.getApp_feature());
        adBody.a("uuid", adBodyParam.getUuid());
        adBody.a("code", adBodyParam.getCode());
        // The four revenue fields are sent together, and only when paid_value is non-empty.
        // Otherwise all four keys are left out.
        if (!TextUtils.isEmpty(adBodyParam.getPaid_value())) {
            adBody.a("paid_value", adBodyParam.getPaid_value());
            adBody.a("currency", adBodyParam.getCurrency());
            adBody.a("precision", adBodyParam.getPrecision());
            adBody.a("ad_network", adBodyParam.getAd_network());
        }
        adBody.a("is_finish", adBodyParam.getIs_finish());
        adBody.a("online_time", adBodyParam.getOnline_time());
        adBody.a("category", adBodyParam.getCategory());
        adBody.a("timestamp", adBodyParam.getTimestamp());
        body.a(adBody);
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
