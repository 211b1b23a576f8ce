// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/** Registry of ad sessions: b() all that exist, c() those started and not finished. */
public class a {
    private static final a INSTANCE = new a();

    private final ArrayList<com.iab.omid.library.ironsrc.adsession.a> sessions = new ArrayList<>();
    private final ArrayList<com.iab.omid.library.ironsrc.adsession.a> activeSessions = new ArrayList<>();

    public static a a() {
        return INSTANCE;
    }

    public synchronized void addSession(com.iab.omid.library.ironsrc.adsession.a session) {
        if (!sessions.contains(session)) {
            sessions.add(session);
        }
    }

    public synchronized void startSession(com.iab.omid.library.ironsrc.adsession.a session) {
        addSession(session);
        if (!activeSessions.contains(session)) {
            activeSessions.add(session);
        }
    }

    public synchronized void finishSession(com.iab.omid.library.ironsrc.adsession.a session) {
        sessions.remove(session);
        activeSessions.remove(session);
    }

    public synchronized Collection<com.iab.omid.library.ironsrc.adsession.a> b() {
        return Collections.unmodifiableList(new ArrayList<>(sessions));
    }

    public synchronized Collection<com.iab.omid.library.ironsrc.adsession.a> c() {
        return Collections.unmodifiableList(new ArrayList<>(activeSessions));
    }
}
