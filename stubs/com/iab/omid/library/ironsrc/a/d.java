// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.a;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the system settings for volume changes and reports the stream's volume (0..1) to the
 * listener whenever it differs from the last one. a() starts watching, b() stops.
 */
public class d extends ContentObserver {
    private final Context context;
    private final AudioManager audioManager;
    private final com.iab.omid.library.ironsrc.a.a state;
    private final c listener;
    private boolean watching;

    public d(Handler handler, Context context, com.iab.omid.library.ironsrc.a.a state, c listener) {
        super(handler);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.state = state;
        this.listener = listener;
    }

    /** Starts watching and reports the current volume. */
    public void a() {
        if (watching) {
            return;
        }
        watching = true;
        report();
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    /** Stops watching. */
    public void b() {
        if (!watching) {
            return;
        }
        watching = false;
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        report();
    }

    private void report() {
        float volume = currentVolume();
        if (volume != state.getLastVolume()) {
            state.setLastVolume(volume);
            listener.a(volume);
        }
    }

    private float currentVolume() {
        if (audioManager == null) {
            return 0f;
        }
        int max = audioManager.getStreamMaxVolume(state.getStreamType());
        int current = audioManager.getStreamVolume(state.getStreamType());
        if (max <= 0 || current <= 0) {
            return 0f;
        }
        return Math.min(1f, current / (float) max);
    }
}
