// Stand-in for the Open Measurement SDK bundled in the IronSource mediation SDK (com.iab.omid.library.ironsrc),
// which no registry here serves. Only the types that the first-commit files under com/iab name; their
// one-letter names and members are the ones those files call.
package com.iab.omid.library.ironsrc.b;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Follows whether this app's process is in the foreground (from its own process importance, read
 * once a second while started) and tells the listener when that changes.
 */
public class b {

    /** Told when the app moves to the foreground (true) or background (false). */
    public interface a {
        void a(boolean appInForeground);
    }

    private static final long POLL_MS = 1000;
    private static final b INSTANCE = new b();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            update();
            handler.postDelayed(this, POLL_MS);
        }
    };
    private a listener;
    private boolean started;
    private boolean foreground;

    public static b a() {
        return INSTANCE;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Starts following; reads the state at once. */
    public void b() {
        if (started) {
            return;
        }
        started = true;
        foreground = readForeground();
        handler.postDelayed(poll, POLL_MS);
    }

    /** Stops following. */
    public void c() {
        started = false;
        handler.removeCallbacks(poll);
    }

    /** Whether the app was in the foreground at the last read. */
    public boolean d() {
        return foreground;
    }

    private void update() {
        boolean now = readForeground();
        if (now != foreground) {
            foreground = now;
            if (listener != null) {
                listener.a(now);
            }
        }
    }

    private static boolean readForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
