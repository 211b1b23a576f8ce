/*
 * Stops an interrupted restore. Setting up the view posts WaitRecycleCommand with waiting true,
 * and each button posts waiting false and dismisses. Confirm posts InterruptRecycleCommand before
 * that release, so subscribers see the interrupt before the resume. In both branches the listener
 * callback runs only after the dismiss request.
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
import com.cylerix.android.safebox.command.InterruptRecycleCommand;
import com.cylerix.android.safebox.command.WaitRecycleCommand;
import com.skyunion.android.base.RxBus;

/**
 * 恢复被打断
 */
public class InterruptRecycleDialog extends BaseDialog {
    /**
     * Starts at -1. The cancel branch logs SafeOutNo only when it equals 1 or 2.
     */
    private int mediaType = -1;
    @BindView(R.id.dialog_title_desc)
    TextView content;

    /**
     * Held by a strong reference until onDestroy sets it to null.
     */
    BtnClickListener btnClickListener;

    public void setBtnClickListener(BtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_interrupt_safe;
    }

    @Override
    protected void initView(View view) {
        // Pause signal. Each button in onClick posts the matching release.
        WaitRecycleCommand command = new WaitRecycleCommand();
        command.waiting = true;
        RxBus.getInstance().post(command);
    }

    @Override
    public void onDestroy() {
        // The listener is dropped before super.onDestroy(), so the dialog holds no reference afterwards.
        btnClickListener = null;
        super.onDestroy();

    }

    @Override
    protected void initData() {
        logEvent("VaultFilesUnlockDialogShow");
        // The text is fixed and does not depend on any argument.
        content.setText(R.string.dialog_content_stop_delete_pic);
    }

    @Override
    protected void initListener() {

    }

    @OnClick({R.id.btn_confirm, R.id.btn_cancel})
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_confirm) {
            logEvent("VaultFilesUnlockDialogConfirmClick");
            // The interrupt is posted first, then the release, so subscribers act on the interrupt
            // before they resume.
            RxBus.getInstance().post(new InterruptRecycleCommand());
            WaitRecycleCommand command = new WaitRecycleCommand();
            command.waiting = false;
            RxBus.getInstance().post(command);
            dismissAllowingStateLoss();
            // Runs after the dismiss request, so the listener should not expect the dialog to
            // still be showing.
            if (null != btnClickListener) {
                btnClickListener.onConfirm();
            }

        } else if (i == R.id.btn_cancel) {
            if (1 == mediaType || 2 == mediaType) {
                logEvent("SafeOutNo");
            }
            // Cancel releases the wait without posting an interrupt.
            WaitRecycleCommand command = new WaitRecycleCommand();
            command.waiting = false;
            RxBus.getInstance().post(command);
            dismissAllowingStateLoss();
            if (null != btnClickListener) {
                btnClickListener.onCancel();
            }

        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the back key to default handling.
        return false;
    }

    public interface BtnClickListener {
        void onConfirm();

        void onCancel();
    }
}
