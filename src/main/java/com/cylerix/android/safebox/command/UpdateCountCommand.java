package com.cylerix.android.safebox.command;

/** RxBus event: progress, the count of gallery media hidden so far. */
public class UpdateCountCommand {
    public int count;
}
