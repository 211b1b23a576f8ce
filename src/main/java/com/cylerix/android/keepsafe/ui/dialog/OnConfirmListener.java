package com.cylerix.android.keepsafe.ui.dialog;

/**
 * Confirm callback of a dialog that asks for a text, e.g. the name a user gives a device on the
 * Wi-Fi share screen.
 */
public interface OnConfirmListener {
    void onConfirm(String text);
}
