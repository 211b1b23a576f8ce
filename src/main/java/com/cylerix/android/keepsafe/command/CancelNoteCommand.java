package com.cylerix.android.keepsafe.command;

/**
 * RxBus event: cancel a summary notification of NotificationMonitorService.
 * type 0 = the notification-cleaner summary, 1 = the information-protection summary.
 */
public class CancelNoteCommand {
    public final int type;

    public CancelNoteCommand() {
        this(0);
    }

    public CancelNoteCommand(int type) {
        this.type = type;
    }
}
