package com.cylerix.android.keepsafe.lock.ui.setting;

import com.skyunion.android.base.IBaseView;

/** The lock-settings screen as its presenter sees it. */
public interface SettingContract {
    interface View extends IBaseView<Object> {
    }
}
