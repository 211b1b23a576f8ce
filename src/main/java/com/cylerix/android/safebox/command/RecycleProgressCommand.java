package com.cylerix.android.safebox.command;

/** RxBus event: the recycle-bin job started on this many files (the progress maximum). */
public class RecycleProgressCommand {
    public final int progress;

    public RecycleProgressCommand(int progress) {
        this.progress = progress;
    }
}
