package com.cylerix.android.keepsafe.command;

/** RxBus event: the phone-boost result native ad is loaded. */
public class AccelerateNAdCommand {
}
