package com.cylerix.android.keepsafe.command;

/**
 * RxBus event: refresh the summary notifications of intercepted notifications. With
 * forceShow the cleaner summary is shown even when no new message arrived.
 */
public class SendNoteCommand {
    private boolean forceShow;

    public boolean isForceShow() {
        return forceShow;
    }

    public SendNoteCommand setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
        return this;
    }
}
