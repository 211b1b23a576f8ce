/*
 * Single shared instance that keeps the last volume, passes each volume change to every session
 * returned by the registry's c(), and maps the a(boolean) callback onto TreeWalker: true calls b()
 * and false calls d(). a(Context) has to run before b() or c(), since it creates the monitor both
 * of them call. b() registers this instance with b.a() before calling its b(); c() calls
 * TreeWalker, b.a() and the monitor in that order.
 */
package com.iab.omid.library.ironsrc.b;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.ironsrc.walking.TreeWalker;

public class e implements com.iab.omid.library.ironsrc.a.c, b.a {

    /**
     * Stays 0 until the first a(float) call; d() returns it.
     */
    private float volume = 0;
    
    private final com.iab.omid.library.ironsrc.a.b stateTracker;
    private final com.iab.omid.library.ironsrc.a.e timerFactory;
    
    private com.iab.omid.library.ironsrc.a.d appStateMonitor;
    private a sessionRegistry;

    private static e instance = null;

    private a getSessionRegistry() {
        if (sessionRegistry == null) {
            sessionRegistry = a.a();
        }
        return sessionRegistry;
    }

    public static e a() {
        if (instance == null) {

            com.iab.omid.library.ironsrc.a.b stateTracker = new com.iab.omid.library.ironsrc.a.b();
            com.iab.omid.library.ironsrc.a.e timerFactory = new com.iab.omid.library.ironsrc.a.e();

            instance = new e(timerFactory, stateTracker);
        }
        return instance;
    }

    public e(com.iab.omid.library.ironsrc.a.e timerFactory, com.iab.omid.library.ironsrc.a.b stateTracker) {
        this.timerFactory = timerFactory;
        this.stateTracker = stateTracker;
    }

    @Override
    public void a(float volume) {
        this.volume = volume;
        for (com.iab.omid.library.ironsrc.adsession.a session : getSessionRegistry().c()) {
            session.f().a(volume);
        }
    }

    public void a(Context context) {
        com.iab.omid.library.ironsrc.a.a stateInfo = stateTracker.a();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        appStateMonitor = timerFactory.a(new Handler(), context, stateInfo, this);
    }

    @Override
    public void a(boolean appInForeground) {
        if (appInForeground) {
            TreeWalker.a().b();
        } else {
            TreeWalker.a().d();
        }
    }

    public void b() {
        b.a().a(this);
        b.a().b();
        // TreeWalker's b() runs here only if b.a().d() already returns true; it is the same call
        // that a(true) makes.
        if (b.a().d()) {
            TreeWalker.a().b();
        }
        appStateMonitor.a();
    }

    public void c() {
        TreeWalker.a().c();
        b.a().c();
        appStateMonitor.b();
    }

    public float d() {
        return volume;
    }

}
