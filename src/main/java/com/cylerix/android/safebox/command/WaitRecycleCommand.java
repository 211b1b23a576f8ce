package com.cylerix.android.safebox.command;

/** RxBus event: pause (waiting true, an interrupt dialog is up) or resume the recycle-bin job. */
public class WaitRecycleCommand {
    public boolean waiting;
}
