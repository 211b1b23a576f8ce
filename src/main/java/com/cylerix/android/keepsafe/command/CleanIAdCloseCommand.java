package com.cylerix.android.keepsafe.command;

/** RxBus event: the junk-clean interstitial ad was closed. */
public class CleanIAdCloseCommand {
}
