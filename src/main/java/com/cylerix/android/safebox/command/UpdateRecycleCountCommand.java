package com.cylerix.android.safebox.command;

/** RxBus event: progress of the recycle-bin job, the count of files handled so far. */
public class UpdateRecycleCountCommand {
    public final int count;

    public UpdateRecycleCountCommand(int count) {
        this.count = count;
    }
}
