/*
 * Builds and shows a confirmation dialog for deleting large files. The message joins two tip
 * strings and colors the second one. A "no longer remind" row toggles a selected flag on its icon,
 * and on every dismiss that flag is saved under large_file_delete_no_longer_remind. Cancel only
 * dismisses; confirm dismisses and then calls the given listener with the clicked button.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.common.dialog.CommonDialog;
import com.skyunion.android.base.coustom.dialog.BaseDialog;
import com.skyunion.android.base.utils.SPHelper;

/**
 * 删除确认弹窗
 */

public class LargeFileDeleteConfirmDialog implements View.OnClickListener {

    /**
     * Created once in the constructor and reused by show.
     */
    private Dialog dialog;

    private Button confirmButton;
    private Button cancelButton;

    private CommonDialog.ConfirmListener confirmListener;
    private View noRemindLayout;
    private ImageView noRemindIcon;
    private TextView noRemindText;

    public LargeFileDeleteConfirmDialog(Context mContext, CommonDialog.ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_large_file_delete_confirm, null);
        TextView textView = dialogView.findViewById(com.cylerix.android.keepsafe.R.id.dialog_content);

        String info2 = mContext.getString(com.android.skyunion.bonus.R.string.Largefile_tipscontent2);
        String info1 = mContext.getString(com.android.skyunion.bonus.R.string.Largefile_tipscontent1) + info2;
        SpannableString styledText = new SpannableString(info1);
        // The span starts at the first occurrence of the second tip in the joined text and covers
        // the tip's length, coloring it t3.
        int index2 = info1.indexOf(info2);
        if (index2 != -1) {
            styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(com.skyunion.android.base.R.color.t3)), index2, info2.length() + index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(styledText);

        noRemindLayout = dialogView.findViewById(com.cylerix.android.keepsafe.R.id.layout_no_longer_remind);
        noRemindLayout.setOnClickListener(this);
        noRemindIcon = noRemindLayout.findViewById(com.cylerix.android.keepsafe.R.id.iv_no_longer_remind);
        noRemindText = noRemindLayout.findViewById(com.cylerix.android.keepsafe.R.id.tv_no_longer_remind);

        confirmButton = (Button) dialogView.findViewById(com.android.skyunion.bonus.R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) dialogView.findViewById(com.android.skyunion.bonus.R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        dialog = new BaseDialog.Builder(mContext).setView(dialogView).create();
        // Saved on any dismiss, whether from cancel, confirm or another route, so the stored
        // preference matches the icon's last state.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SPHelper.getInstance().putBoolean("large_file_delete_no_longer_remind", noRemindIcon.isSelected());
            }
        });
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the row and both buttons, so the source is told apart by identity.
        if (v == noRemindLayout) {
            toggleNoRemind();
        } else if (v == cancelButton) {
            UpEventUtil.reportEventWithContext("Largefile_ScanningResult_Clean_TipDialogeClose_Click", dialog.getContext());
            dialog.dismiss();
        } else if (v == confirmButton) {
            UpEventUtil.reportEventWithContext("Largefile_ScanningResult_Clean_TipDialogeCancle_Click", dialog.getContext());
            dialog.dismiss();
            // The listener is optional. With a null listener, confirm only dismisses, like cancel,
            // apart from the event it reports.
            if (confirmListener != null) {
                confirmListener.call(v);
            }
        }
    }

    /**
     * The icon's selected flag is the only place the choice is held. The text color follows it: t2
     * when on, t4 when off.
     */
    private void toggleNoRemind() {
        if (noRemindIcon.isSelected()) {
            noRemindIcon.setSelected(false);
            noRemindText.setTextColor(dialog.getContext().getResources().getColor(com.skyunion.android.base.R.color.t4));
        } else {
            noRemindIcon.setSelected(true);
            noRemindText.setTextColor(dialog.getContext().getResources().getColor(com.skyunion.android.base.R.color.t2));
        }
    }
}
