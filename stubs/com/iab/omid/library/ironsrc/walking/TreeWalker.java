// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.walking;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iab.omid.library.ironsrc.c.ViewProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Walks the view trees of the active ad sessions' windows every 200 ms while started, and hands
 * the resulting state to the sessions when it changed since the last walk.
 */
public final class TreeWalker implements com.iab.omid.library.ironsrc.c.a.a_2 {
    private static final long WALK_MS = 200;
    private static final TreeWalker INSTANCE = new TreeWalker();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewProcessor viewProcessor = new ViewProcessor();
    private JSONObject lastState;
    private final Runnable walk = new Runnable() {
        @Override
        public void run() {
            walkOnce();
            handler.postDelayed(this, WALK_MS);
        }
    };
    private boolean walking;
    private int walks;

    public static TreeWalker a() {
        return INSTANCE;
    }

    /** Starts walking (or resumes after d()). */
    public void b() {
        if (walking) {
            return;
        }
        walking = true;
        handler.post(walk);
    }

    /** Stops walking and forgets the last state. */
    public void c() {
        d();
        lastState = null;
    }

    /** Pauses walking; the last state is kept. */
    public void d() {
        walking = false;
        handler.removeCallbacks(walk);
    }

    public int getWalkCount() {
        return walks;
    }

    void walkOnce() {
        walks++;
        List<com.iab.omid.library.ironsrc.adsession.a> sessions = new ArrayList<>();
        IdentityHashMap<View, View> roots = new IdentityHashMap<>();
        List<View> rootViews = new ArrayList<>();
        for (com.iab.omid.library.ironsrc.adsession.a session : com.iab.omid.library.ironsrc.b.a.a().c()) {
            View adView = session.h();
            if (adView == null) {
                continue;
            }
            sessions.add(session);
            View root = adView.getRootView();
            if (com.iab.omid.library.ironsrc.d.f.c(adView) && root != null && roots.put(root, root) == null) {
                rootViews.add(root);
            }
        }
        if (sessions.isEmpty()) {
            return;
        }
        rootViews.sort((x, y) -> Float.compare(com.iab.omid.library.ironsrc.d.f.a(x), com.iab.omid.library.ironsrc.d.f.a(y)));
        JSONObject state = com.iab.omid.library.ironsrc.d.b.a(0, 0, 0, 0);
        for (View root : rootViews) {
            a(root, viewProcessor, state);
        }
        // only a state that differs from the last one is handed on
        if (com.iab.omid.library.ironsrc.d.b.b(state, lastState)) {
            return;
        }
        lastState = state;
        long now = System.currentTimeMillis();
        String json = state.toString();
        for (com.iab.omid.library.ironsrc.adsession.a session : sessions) {
            session.f().a(json, now);
        }
    }

    @Override
    public void a(View view, com.iab.omid.library.ironsrc.c.a processor, JSONObject parentState) {
        JSONObject state = processor.a(view);
        try {
            JSONArray children = parentState.optJSONArray("childViews");
            if (children == null) {
                children = new JSONArray();
                parentState.put("childViews", children);
            }
            children.put(state);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        processor.a(view, state, this, false);
    }
}
