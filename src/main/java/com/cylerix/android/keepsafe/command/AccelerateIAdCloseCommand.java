package com.cylerix.android.keepsafe.command;

/** RxBus event: the phone-boost interstitial ad was closed. */
public class AccelerateIAdCloseCommand {
}
