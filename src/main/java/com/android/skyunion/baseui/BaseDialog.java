package com.android.skyunion.baseui;

/**
 * Base dialog of the feature modules; the same skeleton as the base library's dialog
 * (getLayoutId, initView(View), initListener, initData, onKey, onDismiss()).
 */
public abstract class BaseDialog extends com.skyunion.android.base.BaseDialog {
}
