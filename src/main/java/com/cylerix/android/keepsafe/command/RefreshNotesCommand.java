package com.cylerix.android.keepsafe.command;

/** RxBus event: a notification was intercepted and stored; lists reload. */
public class RefreshNotesCommand {
}
