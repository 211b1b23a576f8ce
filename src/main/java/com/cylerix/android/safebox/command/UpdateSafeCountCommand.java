package com.cylerix.android.safebox.command;

/** RxBus event: progress, the count of safe-box files restored or deleted so far. */
public class UpdateSafeCountCommand {
    public int count;
}
