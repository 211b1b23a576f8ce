package com.cylerix.android.keepsafe.command;

/** RxBus event: the notification-cleaner interstitial ad was closed. */
public class NotificationListAdCloseCommand {
}
