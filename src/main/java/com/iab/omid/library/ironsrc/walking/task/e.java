/*
 * Turns the JSON held in b_3 into a string in the background. In onPostExecute on the main thread,
 * it sends that string through f().b(message, c) to each session from b.a.a().b() whose g() is in
 * a_4, and only then runs super.a. Unlike task f, it sends without comparing against stored data.
 */
package com.iab.omid.library.ironsrc.walking.task;

import java.util.HashSet;

import org.json.JSONObject;

public class e extends com.iab.omid.library.ironsrc.walking.a.a {

    public e(b.b_2 dataSource, HashSet<String> friendlyObstructions, JSONObject viewData, long duration) {
        super(dataSource, friendlyObstructions, viewData, duration);
    }
    
    @Override
    protected void a(String message) {
        dispatchToSessions(message);
        super.a(message);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return a(params);
    }

    protected String a(Object... params) {
        return b_3.toString();
    }

    private void dispatchToSessions(String message) {
        com.iab.omid.library.ironsrc.b.a activityManager = com.iab.omid.library.ironsrc.b.a.a();

        if (activityManager == null) {
            return;
        }

        for (com.iab.omid.library.ironsrc.adsession.a session : activityManager.b()) {
            if (a_4.contains(session.g())) {
                session.f().b(message, c);
            }
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        a((String) o);
    }
}
