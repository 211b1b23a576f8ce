package com.cylerix.android.safebox.command;

/** RxBus event: the recycle-bin pages enter/leave select mode (selected) and select all or none. */
public class RecycleSelectCommand {
    public final boolean selectAll;
    public final boolean selected;

    public RecycleSelectCommand(boolean selectAll, boolean selected) {
        this.selectAll = selectAll;
        this.selected = selected;
    }
}
