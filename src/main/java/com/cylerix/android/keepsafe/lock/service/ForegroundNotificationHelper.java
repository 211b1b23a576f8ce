/*
 * Builds the ongoing, low-importance notification that lets a service run in the foreground. The
 * constructor fetches the notification manager and, on Android O and later, registers a silent,
 * badge-free channel before it sets up a builder tied to that same channel id. buildNotification
 * then turns that prepared builder into a new Notification on every call.
 */
package com.cylerix.android.keepsafe.lock.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.skyunion.bonus.R;
import com.skyunion.android.base.BaseApp;

public class ForegroundNotificationHelper {

    private final Context context;
    private NotificationManager notificationManager;
    /**
     * Set up once in the constructor and reused; buildNotification returns null only while this is
     * still unset.
     */
    private NotificationCompat.Builder builder;


    public ForegroundNotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initNotification();
    }

    private void initNotification() {
        // Notification channels exist only from API 26 (O). Creating a channel whose id is already
        // registered updates that channel instead of adding a second one, so building this helper
        // again does not pile up channels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_id_init_app";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Lock",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            channel.setSound(null, null);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            assert  manager!= null;
            manager.createNotificationChannel(channel);
        }

        // The id must match the channel created above. On versions before O, NotificationCompat
        // ignores the channel id.
        builder = new NotificationCompat.Builder(context, "channel_id_init_app");
        // Priority only decides how the notification shows on versions before O; from O on, the
        // channel's IMPORTANCE_LOW governs it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(Notification.PRIORITY_MAX);
        } else {
            builder.setPriority(Notification.PRIORITY_LOW);
        }
        builder.setOngoing(true)
                .setSmallIcon(com.ikeepapps.android.novasecurity.R.drawable.ic_app)
                .setContentText((CharSequence) BaseApp.getInstance().getContext().getString(R.string.foreground_notified_content))
                .setCategory("service");
    }

    public Notification buildNotification() {
        return null == builder ? null : builder.build();
    }
}
