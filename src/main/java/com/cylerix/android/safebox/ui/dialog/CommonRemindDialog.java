/*
 * Shows a confirm/cancel dialog with a "remind" checkbox and reports the checkbox state with each
 * outcome. A change listener installed in initListener copies the checkbox state into checked.
 * Confirm, cancel and back each pass that value to the single OnClickListener and then dismiss.
 * initView logs an analytics event when the view is set up.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseDialog;
import com.cylerix.android.safebox.R;
import com.blankj.utilcode.util.ObjectUtils;

@SuppressLint("ValidFragment")
public class CommonRemindDialog extends BaseDialog {
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.btn_cancel)
    Button mBtnCancle;
    @BindView(R.id.dialog_content)
    TextView mTxtContent;
    @BindView(R.id.cb_remind)
    CheckBox checkBox;
    /**
     * Copy of the checkbox state. It starts false, and initData writes it into the checkbox.
     */
    private boolean checked = false;
    OnClickListener listener;

    String content;
    String confirmText;
    String cancelText;

    public CommonRemindDialog() {
    }

    /**
     * Texts take effect in initData. Null or empty ones keep the layout defaults.
     */
    public CommonRemindDialog(String content, String confirmText, String cancelText,
                              OnClickListener listener) {
        this.listener = listener;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    /**
     * Every callback receives the checkbox state as it was at the moment of the action.
     */
    public interface OnClickListener {
        void onConfirm(boolean isCheck);
        void onCancel(boolean isCheck);
        void onBackPressed(boolean isCheck);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_secret_dialog;
    }

    @Override
    protected void initView(View view) {
        logEvent("NotificationsDetainDialogShow");
    }

    @Override
    protected void initData() {
        if (!ObjectUtils.isEmpty(content)) {
            mTxtContent.setText(content);
        }
        if (!ObjectUtils.isEmpty(confirmText)) {
            mBtnConfirm.setText(confirmText);
        }
        if (!ObjectUtils.isEmpty(cancelText)) {
            mBtnCancle.setText(cancelText);
        }
        // Sets the box from checked, so a re-created view shows the last value this instance
        // holds.
        checkBox.setChecked(checked);
    }

    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.checked = isChecked;
    }

    @Override
    protected void initListener() {
        // The method reference adapts to OnCheckedChangeListener, and every toggle updates
        // checked.
        checkBox.setOnCheckedChangeListener(this::onCheckedChanged);
    }

    @OnClick({R.id.btn_confirm, R.id.btn_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (listener != null) {
                    listener.onConfirm(checked);
                }
                break;
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onCancel(checked);
                }
                break;
            default:
                break;
        }
        // Dismissal runs for any id, the default branch included, and even when listener is null.
        dismissAllowingStateLoss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only with a listener set is the state reported, the dialog dismissed and the key
        // consumed. Without one, false is returned and back goes to default handling.
        if (listener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            listener.onBackPressed(checked);
            dismissAllowingStateLoss();
            return true;
        }
        return false;
    }
}
