// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.a;

import android.content.Context;
import android.os.Handler;

/** Builds the volume monitor. */
public class e {
    public d a(Handler handler, Context context, com.iab.omid.library.ironsrc.a.a state, c listener) {
        return new d(handler, context, state, listener);
    }
}
