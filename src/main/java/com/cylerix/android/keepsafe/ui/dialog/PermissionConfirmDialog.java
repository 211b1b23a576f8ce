/*
 * Asks the user for a permission in a dialog. The confirm button calls the ConfirmListener with
 * the clicked view, and the close button only dismisses. The listener is dropped in onDestroy so
 * the dialog no longer references the caller after that point.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;

@SuppressLint("ValidFragment")
public class PermissionConfirmDialog extends BaseDialog {

    ConfirmListener confirmListener;

    @BindView(R.id.btn_confirm)
    Button mConfirmBtn;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before super.onDestroy, so any later click finds null and only
        // dismisses.
        confirmListener = null;
        super.onDestroy();
    }

    @OnClick({R.id.btn_confirm, com.cylerix.android.keepsafe.R.id.btn_close})
    public void onClick(View v) {
        // Only confirm notifies the listener; close skips straight to dismiss, and both paths end
        // there.
        if (v.getId() == R.id.btn_confirm) {
            if (null != confirmListener) {
                confirmListener.onConfirm(v);
            }

        }
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_permission_request;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public interface ConfirmListener {
        void onConfirm(View v);
    }
}
