// Stand-in for Firebase (com.google.firebase), which no registry here serves. No network: the push
// token is made and kept on this device, analytics events are logged locally.
package com.google.firebase.iid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;
import java.util.List;

/**
 * The instance id and push token, made on first use from random bytes and kept in the app's
 * preferences. When a token is first made, the app's messaging service (the one declared for
 * com.google.firebase.MESSAGING_EVENT) is told of it, as onNewToken, on the main thread.
 */
public final class FirebaseInstanceId {
    static final String PREFS = "com.google.firebase.iid.local";
    static final String KEY_ID = "instance_id";
    static final String KEY_TOKEN = "token";
    /** Intent action the messaging service answers; its "token" extra carries a new token. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    private static volatile FirebaseInstanceId instance;
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        Context app = currentApplication();
        synchronized (FirebaseInstanceId.class) {
            // a new Application (a new process, or a new test) gets an instance over its own context
            if (instance == null || instance.context != app) {
                instance = new FirebaseInstanceId(app);
            }
        }
        return instance;
    }

    /** The id and token; the task is already complete (nothing is fetched). */
    public Task<InstanceIdResult> getInstanceId() {
        try {
            final String[] idAndToken = idAndToken();
            return Tasks.forResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return idAndToken[0];
                }

                @Override
                public String getToken() {
                    return idAndToken[1];
                }
            });
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public String getId() {
        return idAndToken()[0];
    }

    /** Forgets the id and token; the next request makes new ones. */
    public void deleteInstanceId() {
        prefs().edit().clear().apply();
    }

    private synchronized String[] idAndToken() {
        SharedPreferences prefs = prefs();
        String id = prefs.getString(KEY_ID, null);
        String token = prefs.getString(KEY_TOKEN, null);
        if (id != null && token != null) {
            return new String[]{id, token};
        }
        id = randomString(8);
        token = id + ":" + randomString(105);
        prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).apply();
        announce(token);
        return new String[]{id, token};
    }

    private SharedPreferences prefs() {
        if (context == null) {
            throw new IllegalStateException("no application context yet");
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void announce(String token) {
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null) {
            return;
        }
        for (ResolveInfo info : services) {
            if (info.serviceInfo == null) {
                continue;
            }
            FirebaseMessagingService.deliverNewToken(context, info.serviceInfo.name, token);
        }
    }

    private static String randomString(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @SuppressLint("PrivateApi")
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app instanceof Application ? (Application) app : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
