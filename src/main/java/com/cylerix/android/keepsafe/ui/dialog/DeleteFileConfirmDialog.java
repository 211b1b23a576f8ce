/*
 * Confirms a file deletion in a dialog with cancel and confirm buttons. Each button forwards to an
 * OnConfirmDelListener and then closes the dialog. Both buttons go through one onClick, which
 * picks the callback by view id. The title views are bound but not filled in here.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.skyunion.android.base.utils.CommonUtil;

public class DeleteFileConfirmDialog extends BaseDialog {

    @BindView(R.id.dialog_title)
    TextView tvTitle;
    @BindView(R.id.dialog_title_desc)
    TextView tvSubTitle;

    private OnConfirmDelListener confirmListener;

    /**
     * The listener may stay unset. With no listener, a click skips the fast-click check and just
     * closes the dialog.
     */
    public void setConfirmListener(OnConfirmDelListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @OnClick({R.id.btn_cancel, R.id.btn_confirm})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // isFastClick is a second throttle on top of the debounce. A throttled click returns
                // before the listener and leaves the dialog open.
                if (confirmListener != null) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    confirmListener.onCancel();
                }
                break;
            // The same rule applies as for cancel: a throttled click neither notifies the listener
            // nor closes the dialog.
            case R.id.btn_confirm:
                if (confirmListener != null) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    confirmListener.onConfirm();
                }
                break;
            default:
                break;
        }
        // Runs for every click that was not throttled.
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_delete_confirm;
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

    /**
     * Implemented by the caller; each callback runs before the dialog is dismissed.
     */
    public interface OnConfirmDelListener {
        void onConfirm();
        void onCancel();
    }
}
