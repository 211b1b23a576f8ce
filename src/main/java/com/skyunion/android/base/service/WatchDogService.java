package com.skyunion.android.base.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Watchdog of the worker service: an alarm wakes it every {@link DaemonEnv#sWakeUpInterval} and
 * each wake-up starts the worker again unless the app stopped it on purpose.
 */
public class WatchDogService extends Service {
    private static final int REQUEST_CODE = 2;

    static PendingIntent wakeUpIntent(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, REQUEST_CODE, new Intent(context, WatchDogService.class), flags);
    }

    /** Stops the periodic wake-ups. */
    public static void cancelWakeUps(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(wakeUpIntent(context));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DaemonEnv.sStopped) {
            cancelWakeUps(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + DaemonEnv.sWakeUpInterval,
                    DaemonEnv.sWakeUpInterval, wakeUpIntent(this));
        }
        if (DaemonEnv.sServiceClass != null) {
            DaemonEnv.startServiceSafely(this, DaemonEnv.sServiceClass);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStartCommand(intent, 0, 0);
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (!DaemonEnv.sStopped) {
            DaemonEnv.startServiceSafely(this, WatchDogService.class);
        }
    }
}
