package com.skyunion.android.base.coustom.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** A list row: a view that inflates {@link #getLayoutId()} and shows one item ({@link #bind}). */
public abstract class BaseHolder<T> extends FrameLayout {
    protected T data;

    public BaseHolder(Context context) {
        super(context);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
    }

    protected abstract int getLayoutId();

    /** Shows the item; subclasses fill their views and call super to keep it. */
    public void bind(T item) {
        this.data = item;
    }

    public T getData() {
        return data;
    }
}
