package com.skyunion.android.base;

import android.app.Activity;

/** A presenter's view hosted by a fragment (or an activity that acts as one). */
public interface IBaseFragmentView<T> extends IBaseLifecycleView {
    /** Leaves the app. */
    void exit();

    /** The activity that asks for permissions on the view's behalf. */
    Activity getPermissionHost();
}
