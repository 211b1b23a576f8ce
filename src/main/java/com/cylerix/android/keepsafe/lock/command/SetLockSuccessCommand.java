package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the first lock password was set (posted sticky). */
public class SetLockSuccessCommand {
}
