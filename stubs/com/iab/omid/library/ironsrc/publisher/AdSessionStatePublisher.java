// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.publisher;

/**
 * What one ad session has been told: the device volume, and the last view-state JSON with the
 * time it was taken (a: sent because it changed; b: sent on every walk).
 */
public class AdSessionStatePublisher {
    private float deviceVolume;
    private String lastState;
    private long lastStateTimestamp;
    private int statesReceived;

    public synchronized void a(float volume) {
        deviceVolume = volume;
    }

    /** A view state that differs from the previous one. */
    public synchronized void a(String stateJson, long timestamp) {
        publish(stateJson, timestamp);
    }

    /** A view state sent on every walk, changed or not. */
    public synchronized void b(String stateJson, long timestamp) {
        publish(stateJson, timestamp);
    }

    private void publish(String stateJson, long timestamp) {
        if (timestamp < lastStateTimestamp) {
            return; // an older walk finished late
        }
        lastState = stateJson;
        lastStateTimestamp = timestamp;
        statesReceived++;
    }

    public synchronized float getDeviceVolume() {
        return deviceVolume;
    }

    public synchronized String getLastState() {
        return lastState;
    }

    public synchronized long getLastStateTimestamp() {
        return lastStateTimestamp;
    }

    public synchronized int getStatesReceived() {
        return statesReceived;
    }
}
