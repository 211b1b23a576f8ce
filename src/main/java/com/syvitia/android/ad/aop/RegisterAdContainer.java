/*
 * Hooks the application's activity lifecycle so IronSource is initialised once and told about
 * resumes and pauses. regist attaches one static callback. The first created activity outside
 * IronSource's own controller package sets the user id from the advertising id and initialises the
 * interstitial, rewarded video and banner units. After that, isInit blocks further attempts.
 * Resume and pause are forwarded only for non-controller activities, and the remaining callbacks
 * just log.
 */
package com.syvitia.android.ad.aop;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.android.ad.IGGAds;
import com.syvitia.libs.statistics.IGGAgent;
import com.ironsource.mediationsdk.IronSource;

public class RegisterAdContainer {
    /**
     * Must run before the app's first activity is created, because init happens only inside
     * onActivityCreated.
     */
    public static void regist(Application application) {
        application.registerActivityLifecycleCallbacks(mLifecycleCallback);
    }

    /**
     * Shared by all activities, and read and written only in onActivityCreated.
     */
    private static boolean isInit = false;

    private static Application.ActivityLifecycleCallbacks mLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            String name = activity.getClass().getName();
            Log.e("RegisterAdContainer", " onCreate:" + name);

            if (!isInit) {

                // Init is deferred, not skipped: if the first activity is an IronSource
                // controller, isInit stays false and the next non-controller activity does the
                // init.
                if (!name.startsWith("com.ironsource.sdk.controller")) {
                    String advertisingId = IGGAgent.getAdvertisingId(activity.getApplicationContext());
                    IronSource.setUserId(advertisingId);
                    // Uses the first qualifying activity as the init context and the key held by
                    // the IGGAds singleton.
                    IronSource.init(activity, IGGAds.getIGGAds().getmIronKey(), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO,IronSource.AD_UNIT.BANNER);
                    isInit = true;
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.e("RegisterAdContainer", "onStart:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String name = activity.getClass().getName();

            if (!name.startsWith("com.ironsource.sdk.controller")) {
                IronSource.onResume(activity);
            }
            Log.e("RegisterAdContainer", "onResumed:" + name);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String name = activity.getClass().getName();

            // 跳过 ironSource 自身的 controller Activity
            if (!name.startsWith("com.ironsource.sdk.controller")) {
                IronSource.onPause(activity);
            }
            Log.e("RegisterAdContainer", "onPaused:" + name);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e("RegisterAdContainer", "onStop:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.e("RegisterAdContainer", "onSaveInstanceState:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.e("RegisterAdContainer", "onDestroyed:" + activity.getClass().getSimpleName());
        }
    };
}
