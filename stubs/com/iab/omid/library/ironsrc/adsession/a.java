// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.adsession;

import android.view.View;

import com.iab.omid.library.ironsrc.publisher.AdSessionStatePublisher;

import java.lang.ref.WeakReference;
import java.util.UUID;

/** One measured ad: its id, the view the ad is shown in, and what it has been told. */
public class a {
    private final String adSessionId = UUID.randomUUID().toString();
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher();
    private WeakReference<View> adView;

    public a(View adView) {
        this.adView = new WeakReference<>(adView);
    }

    public void registerAdView(View view) {
        adView = new WeakReference<>(view);
    }

    /** The session's state publisher. */
    public AdSessionStatePublisher f() {
        return publisher;
    }

    /** The session id. */
    public String g() {
        return adSessionId;
    }

    /** The ad view, or null once it is gone. */
    public View h() {
        return adView.get();
    }
}
