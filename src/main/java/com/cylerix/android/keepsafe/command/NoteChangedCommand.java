package com.cylerix.android.keepsafe.command;

/** RxBus event: the set of apps whose notifications are intercepted changed. */
public class NoteChangedCommand {
}
