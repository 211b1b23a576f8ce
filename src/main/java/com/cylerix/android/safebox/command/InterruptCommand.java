package com.cylerix.android.safebox.command;

/** RxBus event: the user stopped hiding gallery media. */
public class InterruptCommand {
}
