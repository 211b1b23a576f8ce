package com.cylerix.android.keepsafe.lock.command;

/** RxBus event: the lock model (pattern / PIN ...) was changed to lockModel. */
public class ResetLockCommand {
    private final int lockModel;

    public ResetLockCommand(int lockModel) {
        this.lockModel = lockModel;
    }

    public int getLockModel() {
        return lockModel;
    }
}
