package com.cylerix.android.keepsafe.data.model;

/** Body of the push-token upload: the platform (1 = Android / FCM) and the push token. */
public class SetTokenModel {
    public int platform;
    public String token;
}
