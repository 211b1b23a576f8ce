/*
 * Shows a yes/no prompt about a running media job. Its text comes from the stored
 * "edit_media_action" preference, and on confirm it posts an interrupt command on RxBus chosen by
 * the "dialog_interrupt_flag" argument. initData reads the argument and the preference once the
 * layout is bound. onClick logs the choice, notifies the optional BtnClickListener and always
 * dismisses. The listener is released in onDestroy, so it gets no callbacks after that.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseDialog;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.command.InterruptSafeCommand;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

/**
 * @Desc 中断加密/解密行为
 */
public class InterruptSafeFolderDialog extends BaseDialog {

    @BindView(R.id.dialog_title_desc)
    TextView content;

    BtnClickListener btnClickListener;

    public void setBtnClickListener(BtnClickListener listener) {
        btnClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_interrupt_safe_folder;
    }

    /**
     * Comes from the "dialog_interrupt_flag" argument in initData, and the caller must supply it.
     * A confirm click calls equals on it.
     */
    String interruptFlag;

    String mediaAction;

    @Override
    public void onDestroy() {
        btnClickListener = null;
        super.onDestroy();
    }

    @Override
    protected void initData() {
        interruptFlag = getArguments().getString("dialog_interrupt_flag");
        mediaAction = SPHelper.getInstance().getString("edit_media_action", "");
        // An empty or missing preference keeps the layout's default text.
        // "edit_media_action_unlock" picks the unlock wording, and any other non-empty value picks
        // the delete wording.
        if (!TextUtils.isEmpty(mediaAction)) {
            if (mediaAction.equals("edit_media_action_unlock")) {
                content.setText(R.string.dialog_bgr_unlock_media);
            } else {
                content.setText(R.string.dialog_bgr_delete_media);
            }
        }
        L.log("InterruptDialog flag : "+interruptFlag);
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
            logEvent("SafeInYes");
            // Only "dialog_interrupt_gallery" and "dialog_interrupt_safe" post a command. Any
            // other flag still notifies the listener and dismisses.
            if (interruptFlag.equals("dialog_interrupt_gallery")) {
                RxBus.getInstance().post(new InterruptCommand());
            } else if (interruptFlag.equals("dialog_interrupt_safe")) {
                RxBus.getInstance().post(new InterruptSafeCommand());
            }
            if (btnClickListener != null) {
                btnClickListener.onDismiss();
            }
        } else if (i == R.id.btn_cancel) {
            logEvent("SafeInNo");
            if (btnClickListener != null) {
                btnClickListener.onCancel();
            }
        }
        // Runs for every click, including a fast repeat. The state-loss variant lets the dismiss
        // go ahead even after the host activity has saved its state.
        dismissAllowingStateLoss();
    }

    public interface BtnClickListener {
        void onDismiss();

        void onCancel();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
