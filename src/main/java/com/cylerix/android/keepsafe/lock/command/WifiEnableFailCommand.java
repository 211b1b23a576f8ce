package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: turning Wi-Fi on from the lock screen failed. */
public class WifiEnableFailCommand {
}
