package com.cylerix.android.keepsafe.command;

/** RxBus event: the daily-report native ad is loaded. */
public class NativeAdDailyCommand {
}
