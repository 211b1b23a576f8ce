package com.cylerix.android.keepsafe.command;

/** RxBus event: the app-clean interstitial ad was closed. */
public class AppCleanIAdCloseCommand {
}
