/*
 * Reports per-app network traffic as one pkg_traffic record per FlowAppInfo, tagged with the
 * interval and type strings from the constructor. Unlike most of the event types, it limits
 * sending by day. shouldSend compares the stored time of the last successful send with now, and
 * onSendSuccess updates that time, so a failed send leaves the day open for another attempt.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.cylerix.android.keepsafe.data.FlowAppInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.TimeUtil;

import java.util.List;

/**
 * 上报数据  包名   流量数（网络走向） 时间（一天一次）
 */

public class PkgTrafficEvent extends BaseStatisticsEvent {

    private List<FlowAppInfo> flows;
    private String interval;
    private String type;

    /**
     * Marker annotations with no members or retention; they label the constructor's String
     * parameters but perform no checks.
     */
    public @interface Interval {
    }

    public @interface Type {
    }

    public final String eventName = "pkg_traffic";

    public PkgTrafficEvent(List<FlowAppInfo> flows, @Interval String interval, @Type String type) {
        this.flows = flows;
        this.interval = interval;
        this.type = type;
    }

    @Override
    protected JsonArray getEventData(Context context) {
        JsonArray eventArray = new JsonArray();
        for (FlowAppInfo flow : flows) {
            try {
                JsonObject item = new JsonObject();
                item.addProperty("interval", interval);
                item.addProperty("type", type);
                item.addProperty("size", flow.getFlow());
                item.addProperty("package_name", flow.getPackageName());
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
    protected boolean shouldSend(Context context) {
        long lastUploadTime = SPHelper.getInstance().getLong("pkg_traffic_event_update_time", 0L);
        L.log("间隔时间  当前时间: " + TimeUtil.formatTime(System.currentTimeMillis()) + "   上次上报时间 ：" + TimeUtil.formatTime(lastUploadTime));
        // Sends when TimeUtil.getDaysBetween reports one or more days between the last successful
        // send and now. A missing key reads as 0, so the first call is compared against time 0.
        if (TimeUtil.getDaysBetween(lastUploadTime, System.currentTimeMillis()) >= 1) {
            L.log("不是同一天，重新上报");
            return true;
        } else {
            L.log("是同一天，不上报");
            return false;
        }
    }

    @Override
    protected void onSendSuccess(Context context) {
        // The stored time changes only here, so retries after a failure do not mark the day as
        // done.
        retryCount = 0;
        SPHelper.getInstance().putLong("pkg_traffic_event_update_time", System.currentTimeMillis());
    }

    @Override
    public void onSendFailed(Context context, String eventList) {
        // Up to three retries, 100 ms apart.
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
}
