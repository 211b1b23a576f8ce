/*
 * Binds one LockFile to a list row that shows a file-type icon, a title, a formatted size and an
 * optional selection mark. The owning adapter sets showCheck and shares a set of selected file
 * paths through the setters. bind reads both each time a row is drawn, so the setters must run
 * before bind for the mark to be right.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.blankj.utilcode.util.ObjectUtils;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.utils.CommonUtil;

import java.util.HashSet;

public class FileListItemViewHolder extends BaseHolder<LockFile> {

    @BindView(R.id.ic_file)
    ImageView ic_file;
    @BindView(R.id.iv_check)
    ImageView iv_check;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_desc)
    TextView tv_desc;

    private boolean showCheck = false;
    /**
     * Holds the paths of checked files and is shared by reference with the caller. It must be set
     * before bind runs with showCheck true, because isChecked reads it without a null check.
     */
    public HashSet<String> checkMap;

    public FileListItemViewHolder(Context context) {
        super(context);
        butterknife.ButterKnife.bind(this);   // fills the @BindView fields from the inflated row
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_lock_file_list;
    }

    @Override
    public void bind(LockFile mData) {
        if (ObjectUtils.isEmpty(mData)) {
            return;
        }
        String path = mData.getFileName();
        // The icon is picked from the file name, or from the full path when the name is null or
        // empty.
        if (ObjectUtils.isEmpty(path)) {
            path = mData.getFilePath();
        }
        ic_file.setImageResource(MediaLoader.getFileIconRes(path));
        tv_title.setText(CommonUtil.formatText(mData.getThumbPath()));
        tv_desc.setText(CommonUtil.formatText(com.cylerix.android.safebox.utils.CommonUtil.formatFileSize(getContext(), mData.getSize())));

        // Visibility is set on every bind because a holder may be bound again with another mode.
        // The check image is updated only when the mark is shown, and it is looked up by file
        // path, not by name.
        iv_check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        if (iv_check.getVisibility() == View.VISIBLE) {
            iv_check.setImageResource(isChecked(mData.getFilePath()) ? R.drawable.ic_register_selected : R.drawable.ic_register_unselected);
        }
    }
    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setCheckMap(HashSet<String> checkMap) {
        this.checkMap = checkMap;
    }

    private boolean isChecked(String path) {
        return checkMap.contains(path);
    }
}
