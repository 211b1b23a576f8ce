/*
 * Confirms a lock, unlock or delete on a batch of media. initData picks the action from whichever
 * of three parcelable argument lists is non-empty, checked in the order lock, unlock, delete. It
 * then sets the message, button label and optional file name to match. A confirm click reaches
 * performAction, which reads the actionType that initData stored. Lock and unlock start a media
 * service and then call onConfirm, while delete only calls onDelete. Every click ends by
 * dismissing the dialog.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseDialog;
import com.android.skyunion.statistics.Crashlytics;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.service.HMediaService;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.util.ArrayList;

/**
 * 加锁确认Dialog
 */

public class LockConfirmDialog extends BaseDialog {
    @BindView(R.id.dialog_title_desc)
    TextView content;
    @BindView(R.id.tv_file_name)
    TextView mTvFileName;
    @BindView(R.id.btn_confirm)
    Button confirm;

    /**
     * Defaults to 0, so if all three lists are null or empty, a confirm still takes the lock
     * branch with whatever lockMedia holds.
     */
    private int actionType = 0; // 0 加锁  1 解锁 2 删除
    private int mediaType;
    private ArrayList<Media> lockMedia;
    private ArrayList<Media> unlockMedia;
    private ArrayList<Media> deleteMedia;

    OnLockCheckListener lockCheckListener;

    private OnCancelListener cancelListener;

    public void setLockCheckListener(OnLockCheckListener listener) {
        lockCheckListener = listener;
    }

    public void setCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lock_confirm;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // A missing key defaults to 1. Types 1 and 2 hide the file name row, and any other type
        // shows it.
        mediaType = getArguments().getInt("dialog_interrupt_media_type", 1);
        lockMedia = getArguments().getParcelableArrayList("select_lock_media");
        unlockMedia = getArguments().getParcelableArrayList("select_unlock_media");
        deleteMedia = getArguments().getParcelableArrayList("select_delete_media");

        if (1 == mediaType || 2 == mediaType) {
            mTvFileName.setVisibility(View.GONE);
        } else {
            mTvFileName.setVisibility(View.VISIBLE);
        }

        // Only the first non-empty list is used, so lock wins over unlock and unlock wins over
        // delete. Example: lock empty, unlock [a], delete [b] gives actionType 1, and b is
        // ignored.
        if (ObjectUtils.isNotEmpty(lockMedia)) {
            // 批量加锁
            actionType = 0;
            content.setText(R.string.dialog_lock_confirm_content);
            if (mTvFileName.getVisibility() == View.VISIBLE) {
                // Shows only the first item's file name, even when the batch holds several items.
                mTvFileName.setText(FileUtils.getFileName(lockMedia.get(0).getPath()));
            }
        } else if (ObjectUtils.isNotEmpty(unlockMedia)) {
            actionType = 1;
            content.setText(R.string.dialog_unlock_confirm_content);
            confirm.setText(R.string.dialog_btn_confirm);
            if (mTvFileName.getVisibility() == View.VISIBLE) {
                mTvFileName.setText(FileUtils.getFileName(unlockMedia.get(0).getPath()));
            }
        } else if (ObjectUtils.isNotEmpty(deleteMedia)) {
            actionType = 2;
            content.setText(R.string.dialog_delete_confirm_content);
            confirm.setText(R.string.delete);
            if (mTvFileName.getVisibility() == View.VISIBLE) {
                mTvFileName.setText(FileUtils.getFileName(deleteMedia.get(0).getPath()));
            }
        }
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
        // Cancel only notifies cancelListener, and neither the cancel path nor the dismiss below
        // starts any work.
        if (i == R.id.btn_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        } else if (i == R.id.btn_confirm) {
            performAction();
        }
        dismissAllowingStateLoss();
    }

    private void performAction() {
        // A fast repeated confirm returns here with no service start and no listener call, but
        // onClick still dismisses afterwards.
        if (CommonUtil.isFastDoubleClick()) return;
        switch (actionType) {
            case 0:
                // 批量加锁
                try {
                    Intent intent = new Intent(getContext(), HMediaService.class);
                    intent.putExtra("select_lock_media", lockMedia);
                    // From Android O on, startForegroundService is used, and the started service
                    // is expected to call startForeground promptly. Older versions use plain
                    // startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getContext().startForegroundService(intent);
                    } else {
                        getContext().startService(intent);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    L.log("Service error " + e.getMessage());
                }
                if (lockCheckListener != null) {
                    lockCheckListener.onConfirm();
                }
                break;
            case 1:
                // 解锁
                SPHelper.getInstance().putString("edit_media_action", "edit_media_action_unlock");
                try {
                    Intent intent = new Intent(getContext(), HSafeMediaService.class);
                    intent.putExtra("select_unlock_media", unlockMedia);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getContext().startForegroundService(intent);
                    } else {
                        getContext().startService(intent);
                    }
                } catch (Exception e) {
                    L.log("Service error " + e.getMessage());
                }
                if (lockCheckListener != null) {
                    lockCheckListener.onConfirm();
                }
                break;
            // No service is started for delete, and the delete step is left to the listener's
            // onDelete.
            case 2:
                if (lockCheckListener != null) {
                    lockCheckListener.onDelete();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public interface OnLockCheckListener {
        void onConfirm();

        void onDelete();
    }

    public interface OnCancelListener {
        void onCancel();
    }

}
