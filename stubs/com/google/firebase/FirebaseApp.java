// Stand-in for Firebase (com.google.firebase), which no registry here serves. No network: the push
// token is made and kept on this device, analytics events are logged locally.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Starts Firebase in the app's process, as Firebase's own manifest provider does on a device
 * before Application.onCreate. Messaging auto-init: a new install's push token is made and handed
 * to the app's messaging service (onNewToken); an install that has its token gets no call.
 */
public final class FirebaseApp {
    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        FirebaseInstanceId.getInstance().getInstanceId();
        return new FirebaseApp();
    }
}
