package com.cylerix.android.keepsafe.ui.largefile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.skyunion.android.base.coustom.view.adapter.holder.GroupVH;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

/** Header row of one kind of large files (other, video, audio, image, APK): name, size, select-all. */
public class LargeFileGroupItemViewHolder extends GroupVH {
    @BindView(com.cylerix.android.keepsafe.R.id.trash_type)
    TextView tvTypeName;
    @BindView(com.cylerix.android.keepsafe.R.id.total_size)
    TextView tvTotalSize;
    @BindView(com.cylerix.android.keepsafe.R.id.choose_all)
    ImageView mChooseAll;

    public LargeFileGroupItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(final int groupPosition, final TrashGroup group, final OnGroupCheckListener listener) {
        tvTypeName.setText(group.name);
        tvTypeName.setSelected(group.isExpand);
        StorageSize size = StorageUtil.convertStorageSize(group.totalSize);
        tvTotalSize.setText(CleanUnitUtil.formatValue(size) + size.unit);
        // 0 none, 1 some, 2 all chosen
        mChooseAll.setImageResource(group.getStatus() == 2 ? com.skyunion.android.base.R.drawable.ic_choose
                : group.getStatus() == 1 ? com.ikeepapps.android.novasecurity.R.drawable.ic_2_choose
                : com.skyunion.android.base.R.drawable.ic_un_choose);
        mChooseAll.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGroupCheck(groupPosition, group.getStatus() != 2, group);
            }
        });
    }

    /** A tap on the row outside the select-all icon (expand or collapse). */
    public void setClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setExpanded(boolean expanded) {
        tvTypeName.setSelected(expanded);
    }

    public interface OnGroupCheckListener {
        void onGroupCheck(int groupPosition, boolean isChecked, TrashGroup group);
    }
}
