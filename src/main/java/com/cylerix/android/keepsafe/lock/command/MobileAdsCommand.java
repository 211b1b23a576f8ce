package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the mobile ads SDK finished initialising. */
public class MobileAdsCommand {
}
