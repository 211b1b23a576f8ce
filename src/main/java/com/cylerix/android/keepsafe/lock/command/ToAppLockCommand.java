package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the app-lock page is being opened from the home page. */
public class ToAppLockCommand {
}
