package com.cylerix.android.keepsafe.data;

/** The user's rewards account ("point/user/detail"): the PayPal e-mail bound to it. */
public class Account {
    public String email;
}
