/*
 * Stops an interrupted import. Setting up the view posts a WaitCommand with waiting true, and
 * either button posts waiting false before dismissing, so RxBus subscribers see a pause followed
 * by a resume. Confirm also posts InterruptCommand. The media type argument only changes which
 * analytics events are logged. The listener is held through a SoftReference, and its callbacks are
 * skipped once it is gone.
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
import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.command.WaitCommand;
import com.skyunion.android.base.RxBus;

import java.lang.ref.SoftReference;

/**
 * 导入被打断
 */
public class InterruptGalleryDialog extends BaseDialog {
    /**
     * Defaults to 1 when the argument is absent. Types 1 and 2 form one group and every other
     * value the other.
     */
    private int mediaType;

    @BindView(R.id.dialog_title_desc)
    TextView content;
    /**
     * The garbage collector may clear a SoftReference under memory pressure if nothing else holds
     * the listener.
     */
    SoftReference<BtnClickListener> listenerRef;

    public void setListener(BtnClickListener clickListener) {
        listenerRef = new SoftReference<>(clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_interrupt;
    }

    @Override
    protected void initView(View view) {
        // Pause signal. onClick posts the matching release.
        WaitCommand command = new WaitCommand();
        command.waiting = true;
        RxBus.getInstance().post(command);
    }

    @Override
    public void onDestroy() {
        if (listenerRef != null) {
            listenerRef.clear();
        }
        listenerRef = null;
        super.onDestroy();

    }

    @Override
    protected void initData() {
        // Example: an argument of 3 logs VaultFilesLockDialogShow and then LockDialogShow. A
        // missing argument becomes 1 and logs only LockDialogShow.
        mediaType = getArguments().getInt("dialog_interrupt_media_type", 1);
        if (1 != mediaType && 2 != mediaType) {
            logEvent("VaultFilesLockDialogShow");
        }
        content.setText(R.string.dialog_content_stop_lock_pic);
        logEvent("LockDialogShow");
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
                logEvent("LockDialogConfirm");
            } else {
                logEvent("LockDialogConfirm");
            }
            // Posted before the listener is told, so bus subscribers react first.
            RxBus.getInstance().post(new InterruptCommand());
            // Skipped when no listener was set or the reference has been cleared.
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onConfirm();
            }
        } else if (i == R.id.btn_cancel) {
            logEvent("SafeOutNo");
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCancel();
            }
        }
        // Runs for both buttons, so a click always releases the wait posted in initView.
        WaitCommand command = new WaitCommand();
        command.waiting = false;
        RxBus.getInstance().post(command);
        dismissAllowingStateLoss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public interface BtnClickListener {
        void onConfirm();

        void onCancel();
    }
}
