/*
 * Shows a fixed yes/no prompt with no data of its own. It forwards the choice to an optional
 * BtnClickListener as onConfirm or onCancel, then dismisses. The listener is released in
 * onDestroy, so callbacks stop once the dialog is destroyed.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import butterknife.OnClick;

import com.android.skyunion.baseui.BaseDialog;
import com.cylerix.android.safebox.R;

public class TurnToSafeDialog extends BaseDialog {

    BtnClickListener btnClickListener;

    public void setBtnClickListener(BtnClickListener listener) {
        btnClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_turn_to_safe;
    }

    @Override
    public void onDestroy() {
        btnClickListener = null;
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(View view) {

    }

    @OnClick
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_confirm) {
            if (btnClickListener != null) {
                btnClickListener.onConfirm();
            }
        } else if (i == R.id.btn_cancel) {
            if (btnClickListener != null) {
                btnClickListener.onCancel();
            }
        }
        // Any click routed here dismisses the dialog. With no listener set, a click only closes
        // it.
        dismissAllowingStateLoss();
    }

    public interface BtnClickListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

}
