package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the locked-app list was updated; the app-lock home reloads. */
public class RefreshHomeCommand {
}
