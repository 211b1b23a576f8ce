package com.skyunion.android.base;

/** A presenter's view that only needs lifecycle binding. */
public interface LifecycleView extends IBaseLifecycleView {
}
