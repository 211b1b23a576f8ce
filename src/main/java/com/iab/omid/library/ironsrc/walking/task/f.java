/*
 * Sends the JSON in b_3 to sessions only when it is new. The background step returns null when
 * d.b.b matches b_3 against d.a(); otherwise it stores b_3 in d and returns its string. On the
 * main thread a non-empty result goes through f().a(message, c) to each session from b.a.a().b()
 * whose g() is in a_4, and super.a runs in both cases.
 */
package com.iab.omid.library.ironsrc.walking.task;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class f extends com.iab.omid.library.ironsrc.walking.a.a {

    public f(b.b_2 jsonDataSource, HashSet<String> friendlyObstructions, JSONObject viewData, long duration) {
        super(jsonDataSource, friendlyObstructions, viewData, duration);
    }

    @Override
    protected void a(String message) {
        if (!TextUtils.isEmpty(message)) {
            dispatchToSessions(message);
        }
        super.a(message);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return a(params);
    }

    protected String a(Object... params) {
        // nothing to send when the data matches the stored data
        if (com.iab.omid.library.ironsrc.d.b.b(b_3, d.a())) {
            return null;
        }

        // Storing here makes the next run compare against this data, so an unchanged b_3 then
        // yields null.
        d.a(b_3);

        return b_3.toString();
    }

    private void dispatchToSessions(String message) {

        com.iab.omid.library.ironsrc.b.a activityManager = com.iab.omid.library.ironsrc.b.a.a();

        if (activityManager == null) {
            return;
        }

        for (com.iab.omid.library.ironsrc.adsession.a session : activityManager.b()) {

            if (a_4.contains(session.g())) {
                session.f().a(message, c);
            }
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        a((String) o);
    }
}
