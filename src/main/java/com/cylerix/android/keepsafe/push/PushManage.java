/*
 * Gets this device's FCM token, sends it to the backend for the stored user, and turns incoming
 * FCM messages into system notifications. fetchFcmToken checks for Play Services and then asks
 * Firebase for the token asynchronously. handleTokenTask passes a successful token to uploadToken,
 * which sends it on an IO thread and, on a successful reply, records it under "key_fcm_token" on
 * the main thread. handleMessage reads the data payload first and uses the notification payload
 * only when there is no data. showNotification then posts the notification, with a tap target that
 * depends on whether a redirect type was given.
 */
package com.cylerix.android.keepsafe.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.skyunion.statistics.Crashlytics;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.model.SetTokenModel;
import com.cylerix.android.keepsafe.data.net.model.PushSetTokenModel;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.common.MLog;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 推送
 */

public class PushManage {
    private static final String TAG = "PushManage";
    /**
     * Created when the class loads, so getInstance normally returns this object without entering
     * the synchronized block.
     */
    private static PushManage instance = new PushManage();

    public PushManage() {
    }

    public static PushManage getInstance() {
        if (null == instance) {
            synchronized (PushManage.class) {
                if (null == instance) {
                    instance = new PushManage();
                }
            }
        }
        return instance;
    }

    private boolean isPlayServicesAvailable(Context context) {
        //判断是否支持google服务
        try {
            // Any result other than SUCCESS counts as unavailable, and so does an exception from
            // the check.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取本地fcm token
     */
    public void fetchFcmToken() {
        //如果可用，获取fcm token
        Context context = BaseApp.getInstance().getContext();
        // Without Play Services no token is requested and nothing is uploaded.
        if (!isPlayServicesAvailable(context)) {
            return;
        }
        // fetchFcmToken returns at once; the token is handled later, in the completion listener.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener((OnCompleteListener<InstanceIdResult>) task -> {
            handleTokenTask(task);
        });
    }

    private void handleTokenTask(Task<InstanceIdResult> task) {
        // A failed task or a null result only logs the exception; no upload happens.
        if (task.isSuccessful() && task.getResult() != null) {
            String token = task.getResult().getToken();
            uploadToken(token);
            MLog.info(TAG, "FCM token received");
        } else {
            MLog.error(TAG, "FCM get token error:" + task.getException());
        }
    }


    public void uploadToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        UserModel userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        // Without a stored user that has a user_id, the token is neither saved nor sent here, so
        // it must be uploaded again once a user exists.
        if (null == userModel || TextUtils.isEmpty(userModel.user_id)) {
            return;
        }
        MLog.debug(TAG, "FCM upload token");
        SetTokenModel mSetTokenModel = new SetTokenModel();
        mSetTokenModel.platform = 1;
        mSetTokenModel.token = token;
        // "push_token" is written before the request, whatever the result; only tokens the server
        // accepted reach "key_fcm_token" in saveUploadedToken.
        SPHelper.getInstance().putString("push_token", token);
        // The request runs on the IO scheduler, and both callbacks run on the main thread.
        DataManager.getInstance().uploadPushToken(mSetTokenModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> saveUploadedToken(token, model), e -> logUploadError(e));
    }

    private static void saveUploadedToken(String token, PushSetTokenModel pushSetTokenModel) throws Exception {
        // A null reply or success == false leaves "key_fcm_token" unchanged.
        if (null == pushSetTokenModel || !pushSetTokenModel.success) {
            return;
        }
        SPHelper.getInstance().putString("key_fcm_token", token);
    }

    private static void logUploadError(Throwable e) throws Exception {
        // The failure is only logged; nothing retries the upload.
        L.error("uploadFcmToken error: " + e.getMessage());
    }

    /**
     * fcm 通知
     *
     */
    void handleMessage(Context context, RemoteMessage remoteMessage) {
        if (null == remoteMessage) {
            return;
        }

        Map<String, String> data = null;
        try {
            // If reading the data throws, data stays null and the notification payload is used
            // instead.
            data = remoteMessage.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-empty data payload wins even when a notification payload is also present; data
        // whose msg_type is not "1" shows nothing at all.
        if (data != null && !data.isEmpty()) {
            String msg_type = data.get("msg_type");
            if (!TextUtils.isEmpty(msg_type) && msg_type.equals("1")) {
                String title = data.get("title");
                String content = data.get("content");
                String redirect_type = data.get("redirect_type");
                String redirect_page = data.get("redirect_page");
                String redirect_url = data.get("redirect_url");
                showNotification(context, title, content, redirect_type, redirect_page, redirect_url);
            }
        } else {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (null != notification) {
                String title = notification.getTitle();
                String body = notification.getBody();
                // The notification payload is shown only when both the title and the body are
                // non-empty.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
                    showNotification(context, title, body, null, null, null);
                }
            }
        }
    }

    private void showNotification(Context context, String title, String body, String redirectType, String redirectPage, String redirectUrl) {
        PendingIntent pendingIntent;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "channel_id_push";

        // The fixed value 1000000 is both the PendingIntent request code and the notification id,
        // so each new push replaces the one before it.
        int notifyNum = 1000000;
        // With no redirect type a tap opens SplashActivity; otherwise it sends an explicit
        // broadcast carrying the three redirect extras to PushNotificationClickReceiver.
        if (TextUtils.isEmpty(redirectType)) {
            Intent intentNoti = new Intent(context, SplashActivity.class);
            intentNoti.putExtra("is_from_fcm", true);
            pendingIntent = PendingIntent.getActivity(context, notifyNum, intentNoti, 0);
        } else {
            Intent intentNoti = new Intent(context, PushNotificationClickReceiver.class);
            intentNoti.putExtra("extra_redirect_type", redirectType);
            intentNoti.putExtra("extra_redirect_page", redirectPage);
            intentNoti.putExtra("extra_redirect_url", redirectUrl);
            intentNoti.setAction("com.cylerix.android.keepsafe.action.PushNotificationClick");
            intentNoti.setPackage(context.getPackageName());
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, so the tap delivers the latest redirect values.
            pendingIntent = PendingIntent.getBroadcast(context, notifyNum, intentNoti, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Channels exist from Android O onward; creating one again with the same id does not
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "push", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_clean_logo_notification)
                .setContentTitle((CharSequence) title)
                .setAutoCancel(true)
                .setContentText((CharSequence) body)
                .setTicker(body)
                .setContentIntent(pendingIntent);
        Crashlytics.log(6, "NotificationCrash", "push");
        notificationManager.notify(notifyNum, builder.build());
        // The show event is reported only after notify has been called.
        UpEventUtil.reportEventWithContext("Notificationbar_Push_Show", context);
    }

}
