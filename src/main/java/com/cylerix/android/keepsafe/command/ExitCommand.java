package com.cylerix.android.keepsafe.command;

/** RxBus event: the home key was pressed; pages that close on leaving finish. */
public class ExitCommand {
}
