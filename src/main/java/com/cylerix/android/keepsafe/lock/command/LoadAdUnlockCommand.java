package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the unlock screen asks for its ad to be loaded. */
public class LoadAdUnlockCommand {
}
