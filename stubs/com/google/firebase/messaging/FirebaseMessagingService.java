// Stand-in for Firebase (com.google.firebase), which no registry here serves. No network: the push
// token is made and kept on this device, analytics events are logged locally.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Base of the app's push service. Started with the new-token action it calls onNewToken; started
 * with com.google.firebase.MESSAGING_EVENT (for example by a local sender) it turns the extras into
 * a RemoteMessage and calls onMessageReceived. Each start is handled on the main thread, then the
 * service stops itself when no other start is pending.
 */
public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (FirebaseInstanceId.ACTION_NEW_TOKEN.equals(action)) {
                String token = intent.getStringExtra(FirebaseInstanceId.EXTRA_TOKEN);
                if (token != null) {
                    onNewToken(token);
                }
            } else if (FirebaseInstanceId.ACTION_MESSAGING_EVENT.equals(action)) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Hands a new token to the app's messaging service on the main thread, as Firebase does when
     * it makes one: an instance of the declared class over the app's context, then onNewToken.
     */
    public static void deliverNewToken(final Context context, final String serviceClass, final String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(serviceClass)
                        .getDeclaredConstructor().newInstance();
                service.attachBaseContext(context);
                service.onCreate();
                service.onNewToken(token);
                service.onDestroy();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + serviceClass, e);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
