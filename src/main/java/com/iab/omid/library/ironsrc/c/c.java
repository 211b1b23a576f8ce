/*
 * Provides the top step of a view walk. a(View) returns the fixed d.b.a(0, 0, 0, 0) result for any
 * view. The child pass hands each root view found by a() to the walker together with the stored
 * sessions object. a() gathers the root views of the sessions from b.a.a().c(), keeps each root
 * view once and orders them by ascending f.a value.
 */
package com.iab.omid.library.ironsrc.c;

import android.view.View;

import androidx.annotation.NonNull;

import com.iab.omid.library.ironsrc.d.f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class c implements a {

    private final a sessions;

    public c(final a sessions) {
        this.sessions = sessions;
    }

    @Override
    public JSONObject a(View view) {
        return com.iab.omid.library.ironsrc.d.b.a(0, 0, 0, 0);
    }

    @Override
    public void a(View adContentView, JSONObject output, a.a_2 walker, boolean isUnderAdSession) {
        // adContentView and isUnderAdSession are not used here.
        for (final View rootView : a()) {
            walker.a(rootView, sessions, output);
        }
    }

    @NonNull
    ArrayList<View> a() {
        final ArrayList<View> result = new ArrayList<>();
        com.iab.omid.library.ironsrc.b.a activityManager = com.iab.omid.library.ironsrc.b.a.a();
        if (activityManager == null) {
            return result;
        }

        final Collection<com.iab.omid.library.ironsrc.adsession.a> adSessions = activityManager.c();
        // Identity keys make a root view shared by several sessions count once.
        final IdentityHashMap<View, View> rootViewSet = new IdentityHashMap<>(adSessions.size() * 2 + 3);

        for (com.iab.omid.library.ironsrc.adsession.a session : adSessions) {
            View adContentView = session.h();

            if (adContentView != null && f.c(adContentView)) {
                View rootView = adContentView.getRootView();
                if (rootView != null && !rootViewSet.containsKey(rootView)) {
                    rootViewSet.put(rootView, rootView);
                    final float z = f.a(rootView);

                    // keep the root views ordered by their z value
                    int zIndex = result.size();
                    // Insertion from the end: with stored values [1, 3] and z = 2, zIndex goes
                    // from 2 to 1 and the view lands between them; a value equal to a stored one
                    // goes after it.
                    while (zIndex > 0 && f.a(result.get(zIndex - 1)) > z) {
                        zIndex--;
                    }

                    result.add(zIndex, rootView);
                }
            }
        }
        return result;
    }

}
