/*
 * Asks whether to stop an interrupted operation. The operation kind comes from the
 * "dialog_interrupt_flag" argument, read in initData. On confirm, the flag picks which interrupt
 * command is posted on RxBus, and then the optional listener is told. Cancel only logs and
 * notifies. Both buttons dismiss.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import butterknife.OnClick;

import com.android.skyunion.baseui.BaseDialog;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.command.InterruptSafeCommand;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;

/**
 * 操作被打断
 *
 */
public class InterruptFolderDialog extends BaseDialog {
    BtnClickListener btnClickListener;

    /**
     * Held by a strong reference until onDestroy clears it.
     */
    public void setBtnClickListener(BtnClickListener listner) {
        this.btnClickListener = listner;
    }

    String flag;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_interrupt_folder;
    }

    @Override
    protected void initData() {
        // Needs an arguments bundle set before the dialog is shown. A missing key gives null.
        flag = getArguments().getString("dialog_interrupt_flag");
        L.log("InterruptDialog flag : " + flag);

    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initListener() {

    }

    /**
     * The listener is dropped before super.onDestroy(), so the dialog no longer refers to it afterwards.
     */
    @Override
    public void onDestroy() {
        btnClickListener = null;
        super.onDestroy();
    }

    @OnClick({R.id.btn_confirm, R.id.btn_cancel})
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_confirm) {
            logEvent("SafeInYes");
            // flag must be non-null here. A value that is neither known string posts no command
            // but still reaches onConfirm below.
            if (flag.equals("dialog_interrupt_gallery")){
                RxBus.getInstance().post(new InterruptCommand());
            } else if(flag.equals("dialog_interrupt_safe")) {
                RxBus.getInstance().post(new InterruptSafeCommand());
            }

            if (null != btnClickListener) {
                btnClickListener.onConfirm();
            }
        } else if (i == R.id.btn_cancel) {
            logEvent("SafeInNo");
            if (null != btnClickListener) {
                btnClickListener.onCancel();
            }
        }
        // Runs for both buttons, after the listener callbacks.
        dismissAllowingStateLoss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the back key to the dialog's default handling.
        return false;
    }

    public interface BtnClickListener {
        void onConfirm();

        void onCancel();
    }
}
