package com.cylerix.android.keepsafe.command;

import android.app.PendingIntent;

import androidx.collection.ArrayMap;

/**
 * Sticky RxBus event: the content intents of the intercepted notifications (notification
 * cleaner), keyed by the stored notification's row id.
 */
public class NoteIntentCommand {
    public final ArrayMap<Long, PendingIntent> pendingIntentMap;

    public NoteIntentCommand(ArrayMap<Long, PendingIntent> pendingIntentMap) {
        this.pendingIntentMap = pendingIntentMap;
    }
}
