package com.cylerix.android.keepsafe.command;

/**
 * RxBus event: the intercepted notifications were seen, so their summary notification goes.
 * type 0 = the notification-cleaner summary, 1 = the information-protection summary.
 */
public class SendReadNoteCommand {
    public final int type;

    public SendReadNoteCommand() {
        this(0);
    }

    public SendReadNoteCommand(int type) {
        this.type = type;
    }
}
