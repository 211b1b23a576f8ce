// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.a;

/** Which audio stream the volume monitor follows, and the last volume it saw (0..1, -1 before the first read). */
public class a {
    private final int streamType;
    private float lastVolume = -1f;

    public a(int streamType) {
        this.streamType = streamType;
    }

    public int getStreamType() {
        return streamType;
    }

    public float getLastVolume() {
        return lastVolume;
    }

    void setLastVolume(float volume) {
        lastVolume = volume;
    }
}
