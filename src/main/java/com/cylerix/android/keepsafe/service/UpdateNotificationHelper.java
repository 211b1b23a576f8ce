/*
 * Builds and posts the app-update notification. showUpdateNotification makes sure the update
 * channel exists on Android O and later, and wraps a broadcast to UpdateNotificationClickReceiver
 * that carries the type in EXTRA_UPDATE_TYPE. It then builds the notification and posts it under
 * the fixed UPDATE_NOTIFICATION_ID, so a later call replaces the one already shown. Each post is
 * also logged to Crashlytics and as an analytics event.
 */
package com.cylerix.android.keepsafe.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.skyunion.statistics.Crashlytics;
import com.cylerix.android.keepsafe.statistics.UserEventUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UpdateNotificationHelper {
    // 通知显示Id
    public static final int UPDATE_NOTIFICATION_ID = 1000001;
    // 扩展信息类别
    public static final String EXTRA_UPDATE_TYPE = "extra_update_type";
    /**
     * Type values read back by UpdateNotificationClickReceiver: 1 opens the main screen to check
     * for an upgrade, and 2 opens the market page.
     */
    public static final int UPDATE_TYPE_UPDATE_SHOW = 1;
    public static final int UPDATE_TYPE_NEW_VERSION_SHOW = 2;
    /**
     * The same id is used for the channel created on API 26+ and for the builder; both must match
     * for the notification to appear on those versions.
     */
    private static final String UPDATE_CHANNEL_ID = "channel_id_update";

    /**
     * type should be one of the UPDATE_TYPE_* values. Any non-zero isMandatory makes the
     * notification ongoing and stops a tap from cancelling it; 0 lets a tap dismiss it.
     */
    public static void showUpdateNotification(int type, int isMandatory) {
        Context context = BaseApp.getInstance().getContext();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating the channel again with the same id on every
        // post does not add a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(UPDATE_CHANNEL_ID, "update",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(channel);
        }

        Intent clickIntent = new Intent(context, UpdateNotificationClickReceiver.class);
        clickIntent.putExtra(EXTRA_UPDATE_TYPE, type);
        // The explicit component, action and package together limit delivery to this app's
        // receiver.
        clickIntent.setAction("com.cylerix.android.keepsafe.action.UpdateNotificationClick");
        clickIntent.setPackage(context.getPackageName());

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
        // its extras, so if the notification is posted again, the latest type is the one delivered
        // on tap.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 1000001, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String text = context.getString(com.android.skyunion.bonus.R.string.dialog_update_title);

        // Priority 1 equals NotificationCompat.PRIORITY_HIGH, which matters on versions before
        // channels. The sound is cleared with a null Uri, and setNumber(1) gives a badge count of
        // one.
        Notification notification = new NotificationCompat.Builder(context, UPDATE_CHANNEL_ID)
                .setContentTitle(text)
                .setSmallIcon(R.drawable.ic_clean_logo_notification)
                .setOngoing(isMandatory != 0)
                .setAutoCancel(isMandatory == 0)
                .setContentIntent(clickPendingIntent)
                .setNumber(1)
                .setPriority(1)
                .setSound((Uri) null)
                .build();

        Crashlytics.log(6, "NotificationCrash", "update");
        // On MIUI the message count is set through a vendor field found by reflection, before
        // the notification is posted. If the field or method is missing, the exception is printed
        // and the notification is posted without it.
        if (DeviceUtils.isMiui()) {
            try {
                Field field = notification.getClass().getDeclaredField("extraNotification");
                field.setAccessible(true);
                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mNotificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
        // The show event is logged only after notify returns, so an exception from notify also
        // skips this event.
        UserEventUtil.logEventWithContext("Notificationbar_Update_Show", context);
    }

}
