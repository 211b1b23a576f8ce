/*
 * Shows a confirm/cancel dialog whose texts and callbacks come in through the constructor and are
 * written to the bound views in initData. Each button runs its listener, if one is set, and then
 * dismisses the dialog. The back key goes to keyListener only when it is non-null; otherwise the
 * key is left to the dialog's default handling.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseDialog;
import com.cylerix.android.safebox.R;
import com.blankj.utilcode.util.ObjectUtils;

@SuppressLint("ValidFragment")
public class CommonDialog extends BaseDialog {
    @BindView(R.id.dialog_title)
    TextView mTvTitle;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.btn_cancel)
    Button mBtnCancle;
    @BindView(R.id.dialog_content)
    TextView mTxtContent;

    /**
     * Any of these may be null; each use checks for null first.
     */
    ConfirmListener confirmListener;
    CancelListener cancelListener;
    OnKeyListener keyListener;

    String title;
    String content;
    String confirmText;
    String cancelText;

    /**
     * Leaves every text and listener null, so the layout's own labels stay and both buttons only
     * dismiss.
     */
    public CommonDialog() {

    }
    /**
     * Only stores the values. They reach the views when initData runs after binding, so texts set
     * here do not need the views to exist yet.
     */
    public CommonDialog(String content, String confirmText, String cancelText,
                        ConfirmListener confirmListener, CancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
    }

    public interface OnKeyListener {
        void onBackPressed();
    }

    public interface ConfirmListener {
        void call(View view);
    }

    public interface CancelListener {
        void call(View view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common_layout;
    }

    @Override
    protected void initData() {
        // A null or empty string is skipped and the layout's text stays, e.g. a cancelText of ""
        // keeps the default cancel label.
        if (!ObjectUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        if (!ObjectUtils.isEmpty(content)) {
            mTxtContent.setText(content);
        }
        if (!ObjectUtils.isEmpty(confirmText)) {
            mBtnConfirm.setText(confirmText);
        }
        if (!ObjectUtils.isEmpty(cancelText)) {
            mBtnCancle.setText(cancelText);
        }
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initListener() {

    }

    /**
     * The generated binding sends both buttons here through debounced click listeners.
     */
    @OnClick({R.id.btn_confirm, R.id.btn_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (confirmListener != null) {
                    confirmListener.call(v);
                }
                // dismissAllowingStateLoss lets the dismissal go through even after the host has
                // saved its state, where plain dismiss would throw.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_cancel:
                if (cancelListener != null) {
                    cancelListener.call(v);
                }
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Returning true consumes the back key, so the dialog stays open unless the listener closes
     * it. Returning false hands the key on.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            keyListener.onBackPressed();
            return true;
        }
        return false;
    }
}
