/*
 * Pauses safe-box work while the user decides. Setting up the view posts WaitSafeCommand with
 * waiting true, and each button posts waiting false before dismissing. Two arguments shape the
 * dialog: the media type picks the analytics events, and "edit_media_action" picks the unlock or
 * delete wording and events.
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
import com.cylerix.android.safebox.command.InterruptSafeCommand;
import com.cylerix.android.safebox.command.WaitSafeCommand;
import com.skyunion.android.base.RxBus;

/**
 * Interrupt dialog for unlock or delete. Confirm posts InterruptSafeCommand and then calls
 * finish() on getActivity(); cancel only releases the wait.
 */
public class InterruptSafeDialog extends BaseDialog {
    /**
     * Defaults to 1 when the argument is absent. Types 1 and 2 log SafeOut events and other values
     * log VaultFiles events.
     */
    private int mediaType;
    String action;

    @BindView(R.id.dialog_title_desc)
    TextView content;

    BtnClickListener btnClickListener;


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_interrupt_safe;
    }

    @Override
    protected void initView(View view) {
        WaitSafeCommand command = new WaitSafeCommand();
        command.waiting = true;
        RxBus.getInstance().post(command);
    }

    @Override
    public void onDestroy() {
        btnClickListener = null;
        super.onDestroy();

    }

    @Override
    protected void initData() {
        mediaType = getArguments().getInt("dialog_interrupt_media_type", 1);
        if (1 != mediaType && 2 != mediaType) {
            logEvent("VaultFilesUnlockDialogShow");
        }
        action = getArguments().getString("edit_media_action");
        // A missing or empty action leaves the layout's text and logs neither show event. Any
        // value other than the unlock string counts as delete.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("edit_media_action_unlock")) {
                logEvent("UnlockDialogShow");
                content.setText(R.string.dialog_content_stop_unlock_pic);
            } else {
                logEvent("DeleteDialogShow");
                content.setText(R.string.dialog_content_stop_delete_pic);
            }
        }
    }

    @Override
    protected void initListener() {

    }

    @OnClick({R.id.btn_confirm, R.id.btn_cancel})
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_confirm) {
            if (1 == mediaType || 2 == mediaType) {
                logEvent("SafeOutYes");
            } else {
                logEvent("VaultFilesUnlockDialogConfirmClick");
            }
            // The interrupt is posted before the wait is released below.
            RxBus.getInstance().post(new InterruptSafeCommand());
            // Putting the constant first lets a null action compare safely. Example: null action
            // logs DeleteDialogConfirm.
            if ("edit_media_action_unlock".equals(action)) {
                logEvent("UnlockDialogConfirm");
            } else {
                logEvent("DeleteDialogConfirm");
            }
            WaitSafeCommand command = new WaitSafeCommand();
            command.waiting = false;
            RxBus.getInstance().post(command);
            dismissAllowingStateLoss();
            // Called right after the dismiss request, while the fragment is still attached, so
            // getActivity() still returns the host.
            getActivity().finish();

        } else if (i == R.id.btn_cancel) {
            if (1 == mediaType || 2 == mediaType) {
                logEvent("SafeOutNo");
            }
            // Cancel only releases the wait. It posts no interrupt and leaves the activity open.
            WaitSafeCommand command = new WaitSafeCommand();
            command.waiting = false;
            RxBus.getInstance().post(command);
            dismissAllowingStateLoss();

        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the back key to default handling.
        return false;
    }

    public interface BtnClickListener {

    }
}
