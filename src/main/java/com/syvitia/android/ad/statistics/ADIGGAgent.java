package com.syvitia.android.ad.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.syvitia.android.ad.ServerApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends ad events to the ad server's event intake on one background thread. Events that need not go at once
 * wait until the next immediate one (or flush) and go together with it; a failed send keeps them for the next one.
 */
public class ADIGGAgent {
    private static final ADIGGAgent INSTANCE = new ADIGGAgent();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ad-events");
        t.setDaemon(true);
        return t;
    });
    private final List<ADBaseEvent> pending = new ArrayList<>();
    private volatile Context context;
    private volatile String userId;

    public static ADIGGAgent getIGGAgent() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        if (context != null) this.context = context.getApplicationContext();
    }

    public String getUserId() {
        return userId;
    }

    /** The app's user id, sent with every later request to the ad server. */
    public void bindUserIdentifier(String userId) {
        this.userId = userId;
    }

    public void onEvent(ADBaseEvent event) {
        final Context ctx = context;
        if (event == null || ctx == null) return;
        synchronized (pending) {
            pending.add(event);
            if (!event.immediate(ctx)) return;
        }
        flush();
    }

    public void flush() {
        final Context ctx = context;
        if (ctx == null) return;
        worker.execute(() -> {
            List<ADBaseEvent> batch;
            synchronized (pending) {
                batch = new ArrayList<>(pending);
                pending.clear();
            }
            if (batch.isEmpty()) return;
            JsonArray body = new JsonArray();
            for (ADBaseEvent e : batch) body.addAll(e.body(ctx));
            String resp = ServerApi.postEvents(ctx, body);
            boolean ok = resp != null;
            if (!ok) {
                synchronized (pending) {
                    pending.addAll(0, batch);
                }
            }
            for (ADBaseEvent e : batch) e.done(ctx, ok, resp);
        });
    }
}
