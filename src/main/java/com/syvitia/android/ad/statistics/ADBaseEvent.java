package com.syvitia.android.ad.statistics;

import android.content.Context;

import com.google.gson.JsonArray;

/** An event for the ad server's event intake: its JSON body, whether to send it at once, and what to do after the send. */
public abstract class ADBaseEvent {
    protected abstract boolean isReportImmediately(Context context);

    protected abstract JsonArray getBody(Context context);

    public abstract void failed(Context context, String resp);

    protected abstract void success(Context context);

    /** Called by ADIGGAgent (same package). */
    final JsonArray body(Context context) { return getBody(context); }

    final boolean immediate(Context context) { return isReportImmediately(context); }

    final void done(Context context, boolean ok, String resp) {
        if (ok) success(context); else failed(context, resp);
    }
}
