package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the ad on the unlock screen was clicked. */
public class UnlockAdClickCommand {
}
