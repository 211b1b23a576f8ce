package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the notification listener service should be restarted. */
public class RestartNoteServiceCommand {
}
