// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.c;

import android.view.View;

import org.json.JSONObject;

/** Turns a view into its state JSON and hands its children on to the walker. */
public interface a {
    JSONObject a(View view);

    void a(View view, JSONObject state, a_2 walker, boolean isUnderAdSession);

    /** Walks one child view with the processor that handles it, adding its state under the parent's. */
    interface a_2 {
        void a(View view, a processor, JSONObject parentState);
    }
}
