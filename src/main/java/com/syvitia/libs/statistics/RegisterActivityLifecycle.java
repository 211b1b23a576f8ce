/*
 * Tracks app foreground sessions and per-activity durations through one shared
 * ActivityLifecycleCallbacks object. A counter of started activities marks the move to foreground
 * at the first start and back to background at the last stop, when the session length goes out as
 * TagUsingTime. IGGAgent also reads and resets foregroundStartTime when the language changes.
 * Start times keyed by class name give each destroyed activity a TagPageView duration, and start,
 * stop and destroy each send an interaction-launch event.
 */
package com.syvitia.libs.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.libs.statistics.event.AppInteractLaunchEvent;
import com.syvitia.libs.statistics.event.TagPageView;
import com.syvitia.libs.statistics.event.TagUsingTime;

import java.util.HashMap;

/**
 * 监听activity的生命周期
 */
public class RegisterActivityLifecycle {

    /**
     * Keyed by class name, so a second start of the same class overwrites the first time.
     */
    public static HashMap<String, Long> activityStartTimes = new HashMap<>();
    /**
     * 0 until the first activity start. It is not cleared on going to background, so it holds the
     * last session's start until the next one.
     */
    public static long foregroundStartTime;
    /**
     * Count of activities started and not yet stopped, changed only from lifecycle callbacks,
     * which Android delivers on the main thread.
     */
    private static int startedActivityCount;

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.e("RegisterAdContainer", " onCreate:" + activity.getClass().getSimpleName());

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Context context = activity.getApplicationContext();
            IGGAgent.getInstance().sendEventWhenReady(AppInteractLaunchEvent.create(context));
            String targetId = IGGAgent.getUserId(context);
            AppsFlyerHelper.setUserId(context, targetId);
            Log.e("RegisterAdContainer", "onStart:" + activity.getClass().getSimpleName());
            startedActivityCount++;
            // Going from 0 to 1 started activities marks the move to foreground.
            if (startedActivityCount == 1) {
                Log.e("RegisterAdContainer", " 从后台切到前台");
                foregroundStartTime = System.currentTimeMillis();
            }
            activityStartTimes.put(activity.getClass().getName(), System.currentTimeMillis());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.e("RegisterAdContainer", "onResumed:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.e("RegisterAdContainer", "onPaused:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e("RegisterAdContainer", "onStop:" + activity.getClass().getSimpleName());
            IGGAgent.getInstance().sendEventWhenReady(AppInteractLaunchEvent.create(activity.getApplicationContext()));
            startedActivityCount--;
            // Session length runs from the first start to the last stop; e.g. a start at 1,000 ms
            // and a last stop at 31,000 ms send a duration of 30,000.
            if (startedActivityCount == 0 && foregroundStartTime != 0) {
                // 从前台切到后台 统计使用时长
                long currentTime = System.currentTimeMillis();
                long time = currentTime - foregroundStartTime;
                Log.e("RegisterAdContainer", "从前台切到后台 使用时长：" + time);
                TagUsingTime usingTime = new TagUsingTime();
                usingTime.duration = time;
                IGGAgent.getInstance().sendEventOrDefer(usingTime);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.e("RegisterAdContainer", "onSaveInstanceState:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.e("RegisterAdContainer", "onDestroyed:" + activity.getClass().getSimpleName());
            IGGAgent.getInstance().sendEventWhenReady(AppInteractLaunchEvent.create(activity.getApplicationContext()));
            String activityName = activity.getClass().getName();
            // Duration runs from the latest start of that class to destroy; e.g. a start at 5,000
            // ms and a destroy at 65,000 ms give 60,000.
            if (activityStartTimes.containsKey(activityName)) {
                long startTime = activityStartTimes.get(activityName);
                if (startTime > 0) {
                    TagPageView pageView = new TagPageView();
                    pageView.duration = System.currentTimeMillis() - startTime;
                    pageView.pageName = activityName;
                    IGGAgent.getInstance().sendEventOrDefer(pageView);
                }
            }
        }
    };

    public static void register(Application application) {
        // Removing the same callbacks object first means repeated init calls do not register it
        // twice and double count starts and stops.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
