package com.cylerix.android.safebox.command;

/** RxBus event: the recycle-bin job finished. */
public class RecycleCompleteCommand {
}
