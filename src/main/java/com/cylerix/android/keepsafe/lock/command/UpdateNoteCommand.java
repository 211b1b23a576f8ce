package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the lock-notification settings changed. */
public class UpdateNoteCommand {
}
