package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the unlock screen's ad should be refreshed. */
public class RefreshAdCommand {
}
