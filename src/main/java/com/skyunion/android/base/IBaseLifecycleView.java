package com.skyunion.android.base;

import com.trello.rxlifecycle2.LifecycleTransformer;

/** A view whose Rx streams end with its lifecycle. */
public interface IBaseLifecycleView {
    <X> LifecycleTransformer<X> bindToLifecycle();
}
