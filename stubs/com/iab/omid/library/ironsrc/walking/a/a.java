// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

/** A publishing task: the walked view state (b_3), the sessions it is for (a_4) and when it was taken (c). */
public abstract class a extends com.iab.omid.library.ironsrc.walking.task.b {
    protected final JSONObject b_3;
    protected final HashSet<String> a_4;
    protected final long c;

    public a(com.iab.omid.library.ironsrc.walking.task.b.b_2 dataSource, HashSet<String> sessionIds, JSONObject viewState, long timestamp) {
        super(dataSource);
        this.b_3 = viewState;
        this.a_4 = new HashSet<>(sessionIds);
        this.c = timestamp;
    }
}
