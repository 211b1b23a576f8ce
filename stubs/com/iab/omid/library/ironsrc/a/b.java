// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.a;

import android.media.AudioManager;

/** Makes the state a volume monitor starts from: the media stream, nothing read yet. */
public class b {
    public com.iab.omid.library.ironsrc.a.a a() {
        return new com.iab.omid.library.ironsrc.a.a(AudioManager.STREAM_MUSIC);
    }
}
