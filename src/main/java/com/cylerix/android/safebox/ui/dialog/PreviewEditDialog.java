/*
 * Asks for confirmation before unlocking the media list passed as "select_unlock_media", reusing
 * the lock-confirm layout. On confirm it calls the listener's onStart and hands the list to
 * MediaLoader.unlockMediaList. When that callback fires, it posts UpdateSingleEditCommand on RxBus
 * and calls onComplete. Every click dismisses the dialog, and onDetach empties and drops the list.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseDialog;
import com.android.skyunion.baseui.LoadingDialog;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.UpdateSingleEditCommand;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.blankj.utilcode.util.ObjectUtils;
import com.skyunion.android.base.RxBus;

import java.util.ArrayList;

/**
 * 解锁确认Dialog
 */

public class PreviewEditDialog extends BaseDialog {
    @BindView(R.id.dialog_title_desc)
    TextView content;
    @BindView(R.id.btn_confirm)
    Button confirm;

    private ArrayList<Media> unlockMedia;

    /**
     * Must be set before confirm is clicked and must stay usable until the unlock callback fires.
     * Both onClick and the callback call it without a null check.
     */
    private OnCompleteListener completeListener;

    public void setCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lock_confirm;
    }

    /**
     * In this class it is only ever assigned, to null, in onDetach.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void initData() {
        unlockMedia = getArguments().getParcelableArrayList("select_unlock_media");
        // With an empty or missing list, the layout's own text and button label stay as they are.
        if (ObjectUtils.isNotEmpty(unlockMedia)) {
            content.setText(R.string.dialog_unlock_confirm_content);
            confirm.setText(R.string.dialog_btn_confirm);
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
        if (i == R.id.btn_cancel) {

        } else if (i == R.id.btn_confirm) {
            completeListener.onStart();
            updateMedia();
        }
        dismissAllowingStateLoss();
    }

    private void updateMedia() {
        // 解锁
        MediaLoader.unlockMediaList(getContext(), unlockMedia, new MediaLoader.OnMediaCallBack() {
            @Override
            public void onMediaLoaded(ArrayList<Media> media) {
                UpdateSingleEditCommand command = new UpdateSingleEditCommand();
                RxBus.getInstance().post(command);
                completeListener.onComplete();
            }
        });
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
    @Override
    public void onDetach() {
        if (unlockMedia != null) {
            unlockMedia.clear();
        }
        unlockMedia = null;
        loadingDialog = null;
        super.onDetach();
    }


    public interface OnCompleteListener {
        void onComplete();

        void onStart();
    }
}
