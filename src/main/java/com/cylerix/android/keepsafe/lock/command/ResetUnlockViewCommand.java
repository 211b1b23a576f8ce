package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the unlock overlay should be rebuilt. */
public class ResetUnlockViewCommand {
}
