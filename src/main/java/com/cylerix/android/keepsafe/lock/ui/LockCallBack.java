/*
 * Callback contract that reports an unlock result code or a cancellation.
 */
package com.cylerix.android.keepsafe.lock.ui;

public interface LockCallBack {

    void onUnlockResult(int result);

    void onCancel();
}
