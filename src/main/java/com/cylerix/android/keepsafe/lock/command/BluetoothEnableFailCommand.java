package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: turning Bluetooth on from the lock screen failed. */
public class BluetoothEnableFailCommand {
}
