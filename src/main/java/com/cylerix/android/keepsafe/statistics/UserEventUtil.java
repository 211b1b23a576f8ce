/*
 * Central logging point for analytics. Plain events go to three sinks in turn (IGGAgent, Facebook
 * and Firebase) inside a try/catch, so an error is printed rather than thrown, but any sinks after
 * the failing one are skipped. BaseEvent objects, properties and timings go only to IGGAgent's
 * sendEventOrDefer. uploadDeviceRunTime limits a server request to one every three hours, using a
 * timestamp in SPHelper that is written only after the request succeeds.
 */
package com.cylerix.android.keepsafe.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.statistics.event.PropertyEvent;
import com.cylerix.android.keepsafe.statistics.event.TimeConsumingEvent;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.net.model.ResponseModel;
import com.skyunion.android.base.utils.FacebookUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 记录用户的一些事件，例如使用包括哪些操作
 */

public class UserEventUtil {

    @SuppressLint("MissingPermission")
    public static void logEventWithContext(String id,Context context) {
        try {
            IGGAgent.getInstance().trackEvent(id);
            FacebookUtil.logEvent(id);
            FirebaseAnalytics.getInstance(context).logEvent(id, null);
            L.log("Upload Event: ----- " + id + " -----");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("MissingPermission")
    public static void logEvent(String id) {
        try {
            IGGAgent.getInstance().trackEvent(id);
            FacebookUtil.logEvent(id);
            FirebaseAnalytics.getInstance(BaseApp.getInstance().getContext()).logEvent(id, null);
            L.log("Upload Event: ----- " + id + " -----");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public static void bindUserId(String userId) {
            IGGAgent.getInstance().bindUserIdentifier(userId);
            ADIGGAgent.getIGGAgent().bindUserIdentifier(userId);
    }

    public static void logTimeConsuming(long timeConsuming) {
        // The duration is always labelled virusScan, whatever operation it measured.
        UserEventUtil.logBaseEvent(new TimeConsumingEvent(timeConsuming, "virusScan"));
    }


    /**
     * 设备启动的时长  每3个小时更新一次
     */
    public static void uploadDeviceRunTime() {
        long lastUploadTime = SPHelper.getInstance().getLong("last_update_device_run_time", 0L);
        // Three hours is 3*60*60*1000 = 10,800,000 ms, which fits in an int. A missing key reads
        // as 0, so the first call passes. After a failed request the stored time is unchanged, so
        // the next call tries again at once.
        if(System.currentTimeMillis() - lastUploadTime >= 3 * 60 * 60 * 1000){
            // The request runs on the io scheduler and its result is handled on the main thread,
            // so this method returns before the time is saved.
            DataManager.getInstance().getSafeInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        saveUpdateTime(model);
                    }, e -> logError(e));
        }
    }

    /**
     * The response is not read; only the moment of success is stored.
     */
    private static void saveUpdateTime(ResponseModel responseModel) throws Exception {
        SPHelper.getInstance().putLong("last_update_device_run_time", System.currentTimeMillis());
    }

    private static void logError(Throwable throwable) throws Exception {
        L.log(throwable.getMessage());
    }


    public static void logBaseEvent(BaseEvent baseEvent) {
            IGGAgent.getInstance().sendEventOrDefer(baseEvent);
    }

    public static void logProperty(String propertyName, String propertyValue) {
        UserEventUtil.logBaseEvent(new PropertyEvent(propertyName, propertyValue));
    }

    /**
     * Sends one event with a single key/value parameter to the same three sinks as logEvent.
     * IGGAgent receives the parameter as a JSON object with that one property.
     */
    private static void logEventWithSub(String event, String subKey, String subValue) {
        try {
            JsonObject eventData = new JsonObject();
            eventData.addProperty(subKey, subValue);
            IGGAgent.getInstance().trackEventWithData(event, eventData);
            FacebookUtil.logEventWithParam(event, subKey, subValue);
            FirebaseUtil.logEventWithParam(event, subKey, subValue);
            L.log("Upload Event: ----- " + event + " -----");
            Log.d("IGGAgent", "event_id = " + event + "  sub = " + subValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: logSubBehavior("Launched_App", "fromPUSH") sends Launched_App with sub_behavior_id
     * = fromPUSH.
     */
    public static void logSubBehavior(String event, String subBehaviorId) {
        logEventWithSub(event, "sub_behavior_id", subBehaviorId);
    }


    /************************ 自定义事件 *******************************/

    public static void logAdFrom(int action, int url, ADFrom type) {
    }
}
