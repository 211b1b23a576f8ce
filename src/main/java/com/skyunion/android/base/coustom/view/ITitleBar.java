package com.skyunion.android.base.coustom.view;

/** Clicks on the parts of a {@link PTitleBarView}. */
public interface ITitleBar {
    void onClickTitle();

    void onClickBack();

    void onClickRightIcon();

    void onClickRightBtn();

    void onClickMenu();

    void onSwitchChanged(boolean checked);
}
