/*
 * Declares the callbacks the unlock presenter invokes on its screen. They cover notices, top-app
 * details, fingerprint outcomes, start and finish of an unlock, and access to the hosting
 * activity.
 */
package com.cylerix.android.keepsafe.lock.ui;

import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.skyunion.android.base.IBaseView;

public interface UnLockContract {

  interface View extends IBaseView<Object> {

    void showNotice(String content);

    /**
     * 解锁完成
     */
    void finishUnlock();

    /**
     * 展示顶部应用信息
     */
    void showTopAppInfo(TopAppInfo topAppInfo);

    /**
     * 重置当前锁类型
     */
    void onResetLock();

    void showUnlockPage();

    void onFingerprintError();

    void onFingerprintFailed();

    /**
     * 指纹识别通过
     */
    void onFingerprintSucceeded();

    void onUnlockStart();

    /**
     * 显示APP应用锁的文案
     */
    void showAppLockHint();

    /**
     * The presenter uses this activity to launch screens, request permissions, show the more-menu
     * dialog, start the camera and go home.
     */
    BaseActivity getActivity();
  }
}
