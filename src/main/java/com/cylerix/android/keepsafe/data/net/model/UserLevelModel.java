package com.cylerix.android.keepsafe.data.net.model;

/** data of "/user/getUserLevel": the VIP level (0 = none) and when it ends (ms). */
public class UserLevelModel {
    public int user_level;
    public long expire_time;
}
