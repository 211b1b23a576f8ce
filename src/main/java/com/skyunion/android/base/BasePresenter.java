package com.skyunion.android.base;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Base presenter: holds the context and a weak reference to its view, so a presenter never keeps
 * a finished screen alive.
 */
public abstract class BasePresenter<V> {
    protected Context mContext;
    /** The same context, under the name most presenters use. */
    protected Context context;
    protected WeakReference<V> viewRef;

    public BasePresenter(Context context, V view) {
        this.mContext = context;
        this.context = context;
        this.viewRef = new WeakReference<>(view);
    }

    @SuppressWarnings("unchecked")
    public BasePresenter(Context context, IBaseLifecycleView view) {
        this(context, (V) view);
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
        }
    }
}
