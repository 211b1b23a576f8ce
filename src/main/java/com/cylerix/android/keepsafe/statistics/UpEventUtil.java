/*
 * Deprecated facade kept for older callers. Most of its methods just forward to UserEventUtil;
 * logAppOpen and reportDefault instead call Firebase, Facebook and IGGAgent directly.
 */
package com.cylerix.android.keepsafe.statistics;

import android.content.Context;

import com.cylerix.android.keepsafe.statistics.event.PropertyEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.FacebookUtil;

/**
 * Forwards to UserEventUtil. New code can call UserEventUtil directly.
 */
@Deprecated
public class UpEventUtil {


    /**
     * Binds the id on both the main and the ad IGGAgent through UserEventUtil.bindUserId.
     */
    public static void setUserId(String userId) {
        UserEventUtil.bindUserId(userId);
    }

    public static void reportEventWithContext(String str, Context context) {
        UserEventUtil.logEventWithContext(str, context);
    }

    public static void reportEvent(String str) {
        UserEventUtil.logEvent(str);
    }


    /**
     * Records Firebase's standard APP_OPEN event and Facebook's activation event. Unlike
     * UserEventUtil.logEvent, it has no try/catch, so a failure reaches the caller.
     */
    public static void logAppOpen() {
        FirebaseAnalytics.getInstance(BaseApp.getInstance().getContext()).logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
        FacebookUtil.logEvent("fb_mobile_activate_app");
    }


    /** Sends the events waiting in the queue. */
    public static void reportDefault() {
        IGGAgent.getInstance().flushEvents();
    }

    public static void logTimeConsuming(long timeConsuming) {
        UserEventUtil.logTimeConsuming(timeConsuming);
    }

    public static void uploadDeviceRunTime() {
        UserEventUtil.uploadDeviceRunTime();
    }

    public static void logBaseEvent(BaseEvent baseEvent) {
        UserEventUtil.logBaseEvent(baseEvent);
    }

    /**
     * Same as UserEventUtil.logProperty: the pair is wrapped in a PropertyEvent and given to
     * IGGAgent to send or defer.
     */
    public static void logProperty(String propertyName, String propertyValue) {
        UserEventUtil.logBaseEvent(new PropertyEvent(propertyName, propertyValue));
    }

    /************************ 自定义事件 *******************************/

    public static void logPowerUseNotice(boolean enable) {
        // The flag is reported as the string Y or N under one fixed property name.
        UserEventUtil.logProperty("function_abnormal_poweruse_notice", enable ? "Y" : "N");
    }
}
