package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: turning Wi-Fi off from the lock screen failed. */
public class WifiDisableFailCommand {
}
