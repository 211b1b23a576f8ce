package com.skyunion.android.base;

/** A presenter's view hosted by an activity. */
public interface IBaseView<T> extends IBaseLifecycleView {
    /** Reports a user action to analytics. */
    void logEvent(String event);

    /** Asks the user for the storage permissions the screen needs. */
    void requestPermission();
}
