// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.d;

import android.view.View;

/** View checks for the walker. */
public final class f {
    private f() {
    }

    /** The view's z (elevation plus translation). */
    public static float a(View view) {
        return view.getZ();
    }

    /** Whether the view is attached and shown, with every parent shown too. */
    public static boolean c(View view) {
        if (view == null || !view.isAttachedToWindow() || !view.isShown()) {
            return false;
        }
        return view.getAlpha() > 0f;
    }
}
