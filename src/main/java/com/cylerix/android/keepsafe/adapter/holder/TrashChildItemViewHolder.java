/*
 * Renders one junk-cleaning child row. bind picks a title and an icon from the child's trashType,
 * shows the size and a fixed recommendation text, copies child.isSelect onto the check image, and
 * installs a row click handler. A click runs toggleSelection. It checks the parent TrashGroup's
 * status, may flip the check image, writes the new state back to the child, then reports it
 * through OnChildCheckListener. Both methods share the check image's selected flag, so bind must
 * set it before any click arrives.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.adapter.holder.ChildVH;
import com.skyunion.android.base.utils.GlideUtils;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

/**
 * 垃圾清理列表的子项
 */
public class TrashChildItemViewHolder extends ChildVH {
    @BindView(com.cylerix.android.keepsafe.R.id.item_file_icon)
    ImageView ivTypeIcon;
    @BindView(com.cylerix.android.keepsafe.R.id.item_file_name)
    TextView tvName;
    @BindView(com.cylerix.android.keepsafe.R.id.item_file_desc)
    TextView tvDesc;
    @BindView(com.cylerix.android.keepsafe.R.id.item_file_size)
    TextView tvTotalSize;
    @BindView(com.cylerix.android.keepsafe.R.id.item_select_media)//选择框
    ImageView mCheckView;

    public TrashChildItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Runs on every bind of a recycled holder. Each branch sets both the title and the icon, so
     * nothing from the previous child is left showing.
     */
    public void bind(final int groupPosition, final int childPosition, final TrashGroup data, final TrashChild child, final OnChildCheckListener listener) {
        switch (child.trashType) {
            case 2:
                tvName.setText(child.name);
                GlideUtils.loadImage(itemView.getContext(), R.drawable.ic_advertisingtrash4, ivTypeIcon);
                break;
            // Types 3, 31 and 32 ignore child.name and show a fixed string resource instead.
            case 3:
                tvName.setText(itemView.getContext().getResources().getString(com.android.skyunion.bonus.R.string.JunkFiles_ADJunk));
                GlideUtils.loadImage(itemView.getContext(), R.drawable.ic_advertisingtrash, ivTypeIcon);
                break;
            // The APK icon is a drawable from the child's ApkInfo rather than a Glide load.
            // Setting null clears an icon left over from a recycled row when no ApkInfo or icon
            // exists.
            case 4:
                tvName.setText(child.name);
                ApkInfo apkInfo = child.getApkInfo();
                if (apkInfo != null && apkInfo.getIcon() != null) {
                    ivTypeIcon.setImageDrawable(apkInfo.getIcon());
                } else {
                    ivTypeIcon.setImageDrawable(null);
                }
                break;
            case 6:
                tvName.setText(child.name);
                GlideUtils.loadImage(itemView.getContext(), R.drawable.ic_whatsapp_file, ivTypeIcon);
                break;
            case 8:
                tvName.setText(child.name);
                GlideUtils.loadImage(itemView.getContext(), R.drawable.ic_whatsapp_pic, ivTypeIcon);
                break;
            case 9:
                tvName.setText(child.name);
                GlideUtils.loadImage(itemView.getContext(), R.drawable.ic_whatsapp_video, ivTypeIcon);
                break;
            case 31:
                tvName.setText(itemView.getContext().getResources().getString(com.android.skyunion.bonus.R.string.JunkFiles_LogFiles));
                GlideUtils.loadImage(itemView.getContext(), R.drawable.ic_advertisingtrash_log, ivTypeIcon);
                break;
            case 32:
                tvName.setText(itemView.getContext().getResources().getString(com.android.skyunion.bonus.R.string.JunkFiles_InvalidFiles));
                GlideUtils.loadImage(itemView.getContext(), R.drawable.ic_advertisingtrash_file, ivTypeIcon);
                break;
            // Any type not listed uses child.icon when the array is non-empty. A null or
            // zero-length array takes the fallback drawable.
            default:
                tvName.setText(child.name);
                if (child.icon != null && child.icon.length > 0) {
                    GlideUtils.loadImage(itemView.getContext(), child.icon, ivTypeIcon);
                } else {
                    GlideUtils.loadImage(itemView.getContext(), R.drawable.ic_whatsapp_sselessfile, ivTypeIcon);
                }
                break;
        }
        // The size is converted to a StorageSize and shown as the formatted value with its unit
        // appended directly, with no separator.
        StorageSize size = StorageUtil.convertStorageSize(child.size);
        tvTotalSize.setText(CleanUnitUtil.formatValue(size) + size.unit);
        tvDesc.setText(com.android.skyunion.bonus.R.string.JunkFiles_CleaningResult_RecommendedCleaning);
        mCheckView.setSelected(child.isSelect);
        // The lambda captures this bind's group, child and positions, so a rebind replaces it with
        // fresh values.
        itemView.setOnClickListener(v -> toggleSelection(data, child, listener, groupPosition, childPosition, v));
    }

    /**
     * 改变选中item
     */
    private void toggleSelection(TrashGroup data, TrashChild child, OnChildCheckListener listener, int groupPosition, int childPosition, View view) {
        // The click is ignored when the group status is 2 and this row is unchecked, or when the
        // status is 0 and the row is checked. With status 1 both directions pass. Otherwise the
        // view flag is flipped first, and the child and the listener both read the flipped value.
        if ((data.getStatus() == 2 && !mCheckView.isSelected())
                || (data.getStatus() == 0 && mCheckView.isSelected())) {
            return;
        }
        mCheckView.setSelected(!mCheckView.isSelected());
        child.setSelect(mCheckView.isSelected());
        listener.onChangeLinstner(groupPosition, childPosition, mCheckView.isSelected(), data, child);
    }

    /**
     * The first two ints are the group and child positions that were given to bind.
     */
    public interface OnChildCheckListener {
        void onChangeLinstner(int position, int coverPosition, boolean isChecked, TrashGroup data, TrashChild child);
    }
}
