// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.a;

/** Told of each new device volume, as a fraction 0..1 of the stream's maximum. */
public interface c {
    void a(float volume);
}
