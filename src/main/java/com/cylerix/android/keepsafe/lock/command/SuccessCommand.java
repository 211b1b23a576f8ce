package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: an app was unlocked successfully. */
public class SuccessCommand {
}
