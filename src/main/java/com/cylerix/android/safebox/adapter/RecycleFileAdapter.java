/*
 * Adapter for a flat list of deleted LockFile rows using the BaseQuickAdapter library. Each row
 * shows an icon chosen by MediaLoader from the file path, a title and a description built from the
 * item's sort order. An edit-mode flag shows a check image whose drawable follows the item's
 * checked state.
 */
package com.cylerix.android.safebox.adapter;

import androidx.annotation.Nullable;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.skyunion.android.base.utils.CommonUtil;

import java.util.List;

public class RecycleFileAdapter extends BaseQuickAdapter<LockFile, BaseViewHolder> {

    private boolean editMode;

    public RecycleFileAdapter(@Nullable List<LockFile> data) {
        super(R.layout.item_lock_file_list, data);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, LockFile item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, LockFile item) {
        holder.setImageResource(R.id.ic_file, MediaLoader.getFileIconRes(item.getFilePath()));
        // The title is the file name taken from the thumb path, not from the file path used for
        // the icon.
        holder.setText(R.id.tv_title, CommonUtil.getFileName(item.getThumbPath()));
        // The sort order is formatted into the recycle_bin_header_title string resource as its
        // argument.
        holder.setText(R.id.tv_desc, mContext.getResources().getString(R.string.recycle_bin_header_title, item.getSortOrder()));

        // Like the other edit-mode adapters here, setEditMode does not redraw, so this visibility
        // changes only on the next bind.
        holder.setVisible(R.id.iv_check, editMode);
        if (item.isChecked()) {
            holder.setImageResource(R.id.iv_check, R.drawable.ic_register_selected);
        } else {
            holder.setImageResource(R.id.iv_check, R.drawable.ic_register_unselected);
        }
    }
}
