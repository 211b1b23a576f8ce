package com.cylerix.android.safebox.command;

/** RxBus event: pause (waiting true, an interrupt dialog is up) or resume hiding gallery media. */
public class WaitCommand {
    public boolean waiting;
}
