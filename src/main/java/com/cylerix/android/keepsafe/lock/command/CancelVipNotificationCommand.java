package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: (re)schedule the VIP-expiry notices for the subscription ending at expireTime (ms). */
public class CancelVipNotificationCommand {
    public final long expireTime;

    public CancelVipNotificationCommand(long expireTime) {
        this.expireTime = expireTime;
    }
}
