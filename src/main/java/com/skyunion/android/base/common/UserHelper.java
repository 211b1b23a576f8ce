package com.skyunion.android.base.common;

import android.text.TextUtils;

import com.skyunion.android.base.utils.SPHelper;

/** The saved user (SP "user_bean_key") and its VIP state. */
public class UserHelper {
    public static final String USER_KEY = "user_bean_key";

    private UserHelper() {
    }

    private static UserModel getUser() {
        return SPHelper.getInstance().getObject(USER_KEY, UserModel.class);
    }

    /** VIP is the saved user's user_level: any level but 0. */
    public static boolean isVip() {
        UserModel user = getUser();
        return user != null && user.user_level != 0;
    }

    /** The server gave this device a user id. */
    public static boolean isLoggedIn() {
        UserModel user = getUser();
        return user != null && !TextUtils.isEmpty(user.user_id);
    }

    public static String getUserId() {
        UserModel user = getUser();
        return user == null ? null : user.user_id;
    }

    public static String getToken() {
        UserModel user = getUser();
        return user == null || TextUtils.isEmpty(user.token) ? null : user.token;
    }
}
