package com.cylerix.android.keepsafe.command;

/** RxBus event: the information-protection interstitial ad was closed. */
public class InformAdCloseCommand {
}
