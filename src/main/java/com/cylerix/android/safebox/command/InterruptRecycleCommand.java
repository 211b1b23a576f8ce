package com.cylerix.android.safebox.command;

/** RxBus event: the user stopped the recycle-bin job. */
public class InterruptRecycleCommand {
}
