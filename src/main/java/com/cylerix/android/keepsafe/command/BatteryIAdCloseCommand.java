package com.cylerix.android.keepsafe.command;

/** RxBus event: the battery-saver interstitial ad was closed. */
public class BatteryIAdCloseCommand {
}
