package com.cylerix.android.keepsafe.command;

/** RxBus event: the dangerous-permission review finished (complete) or not. */
public class PermissionCommand {
    private final boolean complete;

    public PermissionCommand(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
