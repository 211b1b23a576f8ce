package com.skyunion.android.base.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Worker service kept alive by {@link DaemonEnv} and {@link WatchDogService}. On each start it
 * asks {@link #shouldStopService} and {@link #isWorkRunning} and starts the work only when it
 * is not running; when the system ends it, {@link #onServiceKilled} runs and the watchdog is woken
 * to start it again. It is sticky and runs in the foreground.
 */
public abstract class AbsWorkService extends Service {
    private static final String CHANNEL_ID = "keep_alive";
    private static final int NOTIFICATION_ID = 13691;

    private boolean firstStarted = true;

    /** True stops the service and its work. */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    /** True while the work goes on (nothing to start then). */
    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    /** The service is ending while it should still work; save state here. */
    public abstract void onServiceKilled(Intent rootIntent);

    /** Puts the service in the foreground with a quiet notification. */
    public void startForegroundCompat() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Service",
                        NotificationManager.IMPORTANCE_MIN));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(getApplicationInfo().icon).setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    protected int onStart(Intent intent, int flags, int startId) {
        if (firstStarted) {
            firstStarted = false;
            DaemonEnv.startServiceSafely(this, WatchDogService.class);
        }
        Boolean stop = shouldStopService(intent, flags, startId);
        if (stop != null && stop) {
            stopService(intent, flags, startId);
            return START_NOT_STICKY;
        }
        Boolean running = isWorkRunning(intent, flags, startId);
        if (running == null || !running) {
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    void stopService(Intent intent, int flags, int startId) {
        DaemonEnv.sStopped = true;
        stopWork(intent, flags, startId);
        WatchDogService.cancelWakeUps(this);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    private void onEnd(Intent rootIntent) {
        onServiceKilled(rootIntent);
        if (!DaemonEnv.sStopped) {
            DaemonEnv.startServiceSafely(this, WatchDogService.class);
        }
    }

    /** The user swiped the app away from recents. */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        onEnd(null);
        super.onDestroy();
    }
}
