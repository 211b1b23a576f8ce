package com.cylerix.android.safebox.command;

/** RxBus event: pause (waiting true, an interrupt dialog is up) or resume restoring or deleting safe-box files. */
public class WaitSafeCommand {
    public boolean waiting;
}
