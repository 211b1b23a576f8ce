package com.cylerix.android.keepsafe.command;

/** RxBus event: the monthly-report native ad is loaded. */
public class NativeAdMonthlyCommand {
}
