package com.skyunion.android.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stack of the activities built on the base classes; {@link #finishAll()} closes them all. */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<WeakReference<Activity>> stack = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        stack.add(new WeakReference<>(activity));
    }

    public synchronized void remove(Activity activity) {
        Iterator<WeakReference<Activity>> it = stack.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }

    public synchronized Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    public synchronized int size() {
        int n = 0;
        for (WeakReference<Activity> ref : stack) {
            if (ref.get() != null) {
                n++;
            }
        }
        return n;
    }

    public void finishAll() {
        List<Activity> all = new ArrayList<>();
        synchronized (this) {
            for (WeakReference<Activity> ref : stack) {
                Activity a = ref.get();
                if (a != null) {
                    all.add(a);
                }
            }
            stack.clear();
        }
        for (Activity a : all) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }
}
