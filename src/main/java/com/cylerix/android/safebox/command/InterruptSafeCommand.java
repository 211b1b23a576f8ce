package com.cylerix.android.safebox.command;

/** RxBus event: the user stopped restoring or deleting safe-box files. */
public class InterruptSafeCommand {
}
