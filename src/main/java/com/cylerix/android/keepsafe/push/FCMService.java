package com.cylerix.android.keepsafe.push;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase Cloud Messaging callbacks and passes new tokens and incoming messages to the
 * PushManage singleton.
 */
public class FCMService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Each new token goes to the upload and to AppsFlyer. uploadToken itself ignores the token
        // when no user is stored; the kept "push_token" is uploaded once the splash has the user id.
        com.skyunion.android.base.utils.SPHelper.getInstance().putString("push_token", s);
        com.cylerix.android.keepsafe.push.PushManage.getInstance().uploadToken(s);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);
        System.out.println("FCMService  onNewToken");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        com.cylerix.android.keepsafe.push.PushManage.getInstance().handleMessage(this, remoteMessage);
        System.out.println("FCMService  onMessageReceived" + remoteMessage.toString());
    }

}
