/*
 * Builds a confirmation dialog from an inflated layout, setting its message and two buttons in the
 * constructor, and displays it when show() is called. Both buttons send clicks to this object's
 * onClick. Each click reports an analytics event and dismisses the dialog. Only the confirm button
 * then passes the clicked view to the ConfirmListener, so cancelling notifies no one.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.common.dialog.CommonDialog;
import com.skyunion.android.base.coustom.dialog.BaseDialog;

public class NotificationCleanOffConfirmDialog  implements View.OnClickListener {
    private CommonDialog.ConfirmListener listener;
    private Dialog dialog;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * The listener may be null, and onClick checks for that before calling it.
     */
    public NotificationCleanOffConfirmDialog(Context context, CommonDialog.ConfirmListener listener){
        this.listener = listener;
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_notification_clean_off_confirm , null);
        TextView contentTV = layout.findViewById(com.cylerix.android.keepsafe.R.id.dialog_content);
        contentTV.setText(com.android.skyunion.bonus.R.string.Notificationbarcleanup_CloseNotice);

        confirmButton = layout.findViewById(com.android.skyunion.bonus.R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = layout.findViewById(com.android.skyunion.bonus.R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        // The dialog wraps a view whose listeners are already attached, and show() relies on this
        // field being set here.
        dialog = new BaseDialog.Builder(context)
                .setView(layout)
                .create();
    }

    public void show(){
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference against the stored fields, so clicks from any other
        // view do nothing.
        if (v == cancelButton) {
            UpEventUtil.reportEventWithContext("Notificationbarcleanup_cleanup_CloseTipCancle_Click", dialog.getContext());
            dialog.dismiss();
        }
        else if (v == confirmButton) {
            UpEventUtil.reportEventWithContext("Notificationbarcleanup_cleanup_CloseTipClose_Click", dialog.getContext());
            // The dialog is dismissed before the callback, so the listener runs with the dialog
            // already closed.
            dialog.dismiss();
            if (listener != null) {
                listener.call(v);
            }
        }
    }
}
