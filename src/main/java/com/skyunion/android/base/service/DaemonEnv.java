package com.skyunion.android.base.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.skyunion.android.base.BaseApp;

/**
 * Keep-alive settings and start-up: remembers the worker service class, starts it (as a
 * foreground service where the system wants one) and lets {@link WatchDogService} restart it.
 */
public final class DaemonEnv {
    private static final String TAG = "DaemonEnv";
    /** Default interval of the watchdog's wake-ups: 6 minutes. */
    public static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;
    private static final int MINIMAL_WAKE_UP_INTERVAL = 3 * 60 * 1000;

    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    static int sWakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;
    static boolean sInitialized;
    /** Set when the app stopped the work on purpose: then nothing is restarted. */
    static boolean sStopped;

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext();
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) {
            sWakeUpInterval = Math.max(wakeUpInterval, MINIMAL_WAKE_UP_INTERVAL);
        }
        sInitialized = true;
    }

    static Context context() {
        if (sApp == null) {
            sApp = BaseApp.getInstance().getContext();
        }
        return sApp;
    }

    /** Starts the worker service and its watchdog; the reason only goes to the log. */
    public static void startService(Class<? extends AbsWorkService> serviceClass, String reason) {
        Context context = context();
        if (!sInitialized || sServiceClass != serviceClass) {
            initialize(context, serviceClass, null);
        }
        sStopped = false;
        Log.i(TAG, "start " + serviceClass.getSimpleName() + ": " + reason);
        startServiceSafely(context, serviceClass);
        startServiceSafely(context, WatchDogService.class);
    }

    /** Asks the worker to stop and the watchdog to stand down. */
    public static void stopService() {
        sStopped = true;
        Context context = context();
        if (sServiceClass != null) {
            context.stopService(new Intent(context, sServiceClass));
        }
        WatchDogService.cancelWakeUps(context);
        context.stopService(new Intent(context, WatchDogService.class));
    }

    /** Starts the service; refusals of a background start are logged, not thrown. */
    static void startServiceSafely(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && serviceClass != WatchDogService.class) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start " + serviceClass.getSimpleName(), e);
        }
    }
}
