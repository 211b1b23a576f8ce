package com.cylerix.android.keepsafe.lock.data.model;

/** Body of the e-mail code requests: the address, the business code and the received code. */
public class ModifyEmailModel {
    public String email;
    public String business;
    public String verifycode;
}
