package com.cylerix.android.keepsafe.command;

/** RxBus event: the junk scanner found this many more bytes (valid = a finished category). */
public class TrashSizeCommand {
    private final long size;
    private final boolean valid;

    public TrashSizeCommand(long size, boolean valid) {
        this.size = size;
        this.valid = valid;
    }

    public long getSize() {
        return size;
    }

    public boolean isValid() {
        return valid;
    }
}
