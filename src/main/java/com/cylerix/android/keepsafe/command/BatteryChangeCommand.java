package com.cylerix.android.keepsafe.command;

/** RxBus event: the battery level changed; the home page refreshes its battery text. */
public class BatteryChangeCommand {
}
