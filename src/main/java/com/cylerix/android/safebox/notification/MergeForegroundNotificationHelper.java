/*
 * Builds one low-importance, ongoing notification that opens SafeBoxActivity when tapped, and
 * keeps it for reuse. startForeground ties it to a service from Android O on and only posts it on
 * older versions. Every path uses notification id 10010, so cancelPostedNotification removes the
 * same entry that showNotification posts.
 */
package com.cylerix.android.safebox.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.constants.Constants;
import com.cylerix.android.safebox.ui.savebox.SafeBoxActivity;
import com.cylerix.android.safebox.utils.CommonUtil;

public class MergeForegroundNotificationHelper {
    private final Context context;
    /**
     * Built on the first getNotification call and then reused for the life of this helper.
     */
    private Notification notification;


    public MergeForegroundNotificationHelper(Context context) {
        this.context = context;
    }

    //创建通知，设置文字、小图标等
    private void createNotification() {

        // Create new Notification for O or higher devices
        NotificationCompat.Builder nb;
        // From API 26 a notification needs a channel; this channel has its sound cleared, and
        // creating it again with the same values on later calls leaves the existing channel
        // unchanged.
        if(Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("channel07_low_level", Constants.NOTIFIED_CHANNEL_NAME.channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            // Set Notification Channel
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null) {
                manager.createNotificationChannel(channel);
            }
            nb = new NotificationCompat.Builder(context, "channel07_low_level").setPriority(NotificationCompat.PRIORITY_LOW);
        } else {
            // Before API 26 there are no channels, so the priority alone keeps it low.
            nb = new NotificationCompat.Builder(context).setPriority(Notification.PRIORITY_LOW);
        }

        // Ongoing and not auto-cancelled, so the user can neither swipe it away nor clear it by
        // tapping.
        nb.setSmallIcon(CommonUtil.getStatusBarIcon())
                .setAutoCancel(false)
                .setSound((Uri)null)
                .setOngoing(true);

        Intent i = new Intent();
        // NEW_TASK is required because the activity is started from a non-activity context such as
        // a service.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, SafeBoxActivity.class);
        // Request code 0; FLAG_IMMUTABLE keeps the wrapped intent from being changed by whoever
        // sends it.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);

        nb.setContentText((CharSequence) context.getString(R.string.foreground_notified_content))
                .setCategory("service")
                .setContentIntent(pi);

        notification = nb.build();
    }

    public Notification getNotification() {
        if(notification == null) {
            createNotification();
        }

        return notification;
    }

    /**
     * O 及以上开启前台服务，低版本仅在通知栏展示通知
     * @param service 服务
     * @return 返回值：0 表示失败，1 表示已开启前台服务，2 表示已在通知栏展示通知
     */
    public int startForeground(Service service) {
        Notification notification = getNotification();
        if(notification != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The service becomes foreground under the same id 10010 that the other methods
                // post and cancel.
                service.startForeground(10010, notification);
                return 1;
            } else {
                return showNotification(notification) ? 2 : 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Below O the notification was only posted, not tied to the service, so a stopping service
     * removes it here. From O it goes with the service.
     */
    public void cancelPostedNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && manager != null) {
            manager.cancel(10010);
        }
    }

    private boolean showNotification(Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager != null) {
            if(Build.VERSION.SDK_INT < 26) {
                // Below API 26, any earlier entry with this id is removed before the same id is
                // posted again.
                manager.cancel(10010);
            }
            manager.notify(10010, notification);

            // Returns false only when no NotificationManager is available.
            return true;
        }

        return false;
    }

}
