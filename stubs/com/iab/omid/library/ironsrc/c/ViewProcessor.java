// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.c;

import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.ironsrc.d.f;

import org.json.JSONObject;

/** The processor for ordinary views: on-screen bounds, then the visible children in z order. */
public class ViewProcessor implements a {

    @Override
    public JSONObject a(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return com.iab.omid.library.ironsrc.d.b.a(location[0], location[1], view.getWidth(), view.getHeight());
    }

    @Override
    public void a(View view, JSONObject state, a_2 walker, boolean isUnderAdSession) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        java.util.ArrayList<View> children = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (f.c(child)) {
                children.add(child);
            }
        }
        // stable sort by z: drawing order for equal z
        children.sort((x, y) -> Float.compare(f.a(x), f.a(y)));
        for (View child : children) {
            walker.a(child, this, state);
        }
    }
}
