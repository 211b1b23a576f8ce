package com.skyunion.android.base.common;

import java.io.Serializable;

/** The user the server knows this device as; saved under SP "user_bean_key". */
public class UserModel implements Serializable {
    public String user_id;
    /** 0 = not VIP; any other level is VIP. */
    public int user_level;
    /** End of the VIP subscription, in milliseconds. */
    public long expireTime;
    /** Session token the server may hand out with the user id. */
    public String token;
}
