package com.cylerix.android.keepsafe.command;

/** RxBus event: the battery-saver result native ad is loaded. */
public class BatteryNAdCommand {
}
