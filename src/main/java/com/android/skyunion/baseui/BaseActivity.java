package com.android.skyunion.baseui;

import com.skyunion.android.base.RxBaseActivity;

/**
 * Base screen of the feature modules (safe box, call blocker, bonus). Same skeleton and hooks as
 * {@link RxBaseActivity}; the title bar's back area leaves the page, and its select-all switch
 * reaches {@link #selectAll(boolean)}.
 */
public abstract class BaseActivity extends RxBaseActivity {

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onSwitchChanged(boolean checked) {
        selectAll(checked);
    }

    /** Select-all switch of the title bar changed. */
    public void selectAll(boolean isSelect) {
    }
}
