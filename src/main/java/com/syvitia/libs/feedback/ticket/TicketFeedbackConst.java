package com.syvitia.libs.feedback.ticket;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Entry of the vendor's ticket feedback. That service is outside this app, so the ticket is
 * written in the app's own feedback screen, given the user, game and language it is about.
 */
public class TicketFeedbackConst {
    public static final String FEEDBACK_ACTIVITY = "com.cylerix.android.keepsafe.ui.setting.FeedbackActivity";
    public static final String EXTRA_USER_ID = "ticket_user_id";
    public static final String EXTRA_GAME_ID = "ticket_game_id";
    public static final String EXTRA_EXTRA = "ticket_extra";
    public static final String EXTRA_LANGUAGE = "ticket_language";

    private TicketFeedbackConst() {
    }

    public static void openTicketFeedback(Context context, String userId, String gameId, String extra, String language) {
        if (context == null) return;
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), FEEDBACK_ACTIVITY);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        intent.putExtra(EXTRA_EXTRA, extra);
        intent.putExtra(EXTRA_LANGUAGE, language);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
