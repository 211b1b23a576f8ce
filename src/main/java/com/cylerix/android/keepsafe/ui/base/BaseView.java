package com.cylerix.android.keepsafe.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;

/**
 * Base of the app's self-contained overlay views (the unlock screen): the subclass names its
 * layout, which is inflated into this view, and its ButterKnife fields are bound at construction.
 */
public abstract class BaseView extends FrameLayout {

    public BaseView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        ButterKnife.bind(this);
    }

    @LayoutRes
    protected abstract int getLayoutId();
}
