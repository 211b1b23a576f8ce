package com.cylerix.android.keepsafe.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.SPHelper;

/**
 * Asks before photos leave the gallery. Type 1: move to the recycle bin; type 0: delete for good.
 * "Don't ask again" is kept per type (image_move_to_trash_donot_disturb / image_clean_donot_disturb),
 * which the callers read before they show the dialog.
 */
public class ImageCleanDeleteTipDialog extends BaseDialog {
    public static final int TYPE_DELETE = 0;
    public static final int TYPE_MOVE_TO_BIN = 1;

    private final int type;
    private Runnable confirmCallback;
    private Runnable cancelCallback;

    /** For the framework when it restores fragments; such a dialog closes itself. */
    public ImageCleanDeleteTipDialog() {
        this(-1);
    }

    public ImageCleanDeleteTipDialog(int type) {
        this.type = type;
    }

    public void setConfirmCallback(Runnable callback) {
        confirmCallback = callback;
    }

    public void setCancelCallback(Runnable callback) {
        cancelCallback = callback;
    }

    /** The SP key of this type's "don't ask again". */
    public String getNoDisturbKey() {
        return type == TYPE_MOVE_TO_BIN ? "image_move_to_trash_donot_disturb" : "image_clean_donot_disturb";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (type == -1) {
            // restored by the framework without its data and callbacks
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_image_clean_delete_tip;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void bindViews(View view) {
        TextView content = view.findViewById(R.id.dialog_content);
        content.setText(type == TYPE_MOVE_TO_BIN ? R.string.Picturecleaning_MoveToRecycleTip : R.string.Picturecleaning_DeleteForeverTip);
        CheckBox noDisturb = view.findViewById(R.id.cb_no_longer_remind);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
            if (cancelCallback != null) {
                cancelCallback.run();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (noDisturb.isChecked()) {
                SPHelper.getInstance().putBoolean(getNoDisturbKey(), true);
            }
            dismiss();
            if (confirmCallback != null) {
                confirmCallback.run();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        return false;
    }
}
