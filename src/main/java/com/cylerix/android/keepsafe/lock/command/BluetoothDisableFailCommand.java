package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: turning Bluetooth off from the lock screen failed. */
public class BluetoothDisableFailCommand {
}
