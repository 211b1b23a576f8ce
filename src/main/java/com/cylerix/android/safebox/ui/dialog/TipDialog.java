/*
 * Shows one message with a single button. The text must be passed through setMessage before
 * initData runs. Any bound click hands the view to the optional ConfirmListener and then dismisses
 * the dialog.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseDialog;
import com.cylerix.android.safebox.R;

public class TipDialog extends BaseDialog {

    @BindView(R.id.dialog_content_text)
    TextView mContentView;
    ConfirmListener confirmListener;
    /**
     * Read only in initData, so calling setMessage afterwards does not change text that is already
     * shown.
     */
    String message;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tip_layout;
    }

    @Override
    protected void initData() {
        mContentView.setText(message);
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    @OnClick
    public void onClick(View view) {
        if (confirmListener != null) {
            confirmListener.call(view);
        }
        // Dismisses whether or not a listener is set.
        dismissAllowingStateLoss();
    }

    public void setMessage(String tip) {
        this.message = tip;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public interface ConfirmListener {
        void call(View view);
    }
}
