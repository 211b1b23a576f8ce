package com.cylerix.android.keepsafe.command;

import android.app.PendingIntent;

import androidx.collection.ArrayMap;

/**
 * Sticky RxBus event: the content intents of the messages held by information protection,
 * keyed by the stored message's row id.
 */
public class NoteInfoProtectionIntentCommand {
    public final ArrayMap<Long, PendingIntent> intentMap;

    public NoteInfoProtectionIntentCommand(ArrayMap<Long, PendingIntent> intentMap) {
        this.intentMap = intentMap;
    }
}
