package com.cylerix.android.keepsafe.command;

/** RxBus event: the security-scan interstitial ad was closed. */
public class SecurityAdCloseCommand {
}
