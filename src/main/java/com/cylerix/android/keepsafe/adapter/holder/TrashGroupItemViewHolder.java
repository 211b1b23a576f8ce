/*
 * Renders a junk-cleaning group header. bind shows the group name, total size, expand state and a
 * choose-all icon picked by the group's status. It also routes choose-all clicks to
 * onChooseAllClick, which calls setChecked on the group and reports through OnGroupCheckListener.
 * A group of type 11 skips all of this, so its header and banner views keep whatever state they
 * had. setTypeClickListener and setTypeSelected let the adapter handle expand taps and change the
 * expand look outside bind.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.widget.CommonNativeBannerAdView;
import com.skyunion.android.base.R;
import com.skyunion.android.base.coustom.view.adapter.holder.GroupVH;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

/**
 * 垃圾清理列表的分组项
 */
public class TrashGroupItemViewHolder extends GroupVH {
    /**
     * Holds the listener last passed to setTypeClickListener.
     */
    View.OnClickListener typeClickListener;
    public boolean expanded = true;
    @BindView(com.cylerix.android.keepsafe.R.id.trash_type)
    TextView tvTypeName;
    @BindView(com.cylerix.android.keepsafe.R.id.total_size)
    TextView tvTotalSize;
    @BindView(com.cylerix.android.keepsafe.R.id.choose_all)
    ImageView mChooseAll;
    @BindView(com.cylerix.android.keepsafe.R.id.group)
    RelativeLayout group;
    @BindView(com.ikeepapps.android.novasecurity.R.id.common_native_banner_view)
    CommonNativeBannerAdView commonNativeBannerAdView;

    public TrashGroupItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(final int position, final TrashGroup data, final OnGroupCheckListener listener) {
        // 类型 11 的分组不绑定普通分组内容
        if (data.type != 11) {
            // Showing the group and hiding the banner here resets a holder that may have been
            // recycled.
            group.setVisibility(View.VISIBLE);
            commonNativeBannerAdView.setVisibility(View.GONE);
            tvTypeName.setText(data.name);
            L.log("onBindView data.getChooseSize()() : " + data.getChooseSize());
            StorageSize size = StorageUtil.convertStorageSize(data.totalSize);
            tvTotalSize.setText(CleanUnitUtil.formatValue(size) + size.unit);
            // The type name's selected state follows data.isExpand; setTypeSelected can change it
            // later without a full bind.
            tvTypeName.setSelected(data.isExpand);
            // Statuses 0 and 1 both show the unchosen image and 2 shows the chosen one. Any other
            // value leaves the image from the previous bind.
            switch (data.getStatus()) {
                case 0:
                    mChooseAll.setImageResource(R.drawable.ic_un_choose);
                    break;
                case 1:
                    mChooseAll.setImageResource(R.drawable.ic_un_choose);
                    break;
                case 2:
                    mChooseAll.setImageResource(R.drawable.ic_choose);
                    break;
            }
            // The lambda captures this bind's position and data, so each rebind replaces it.
            mChooseAll.setOnClickListener(view -> onChooseAllClick(data, listener, position, view));
        }

    }

    private void onChooseAllClick(final TrashGroup data, final OnGroupCheckListener listener, final int position, View view) {
        // The selected flag of mChooseAll follows the group as it was before this click (all
        // chosen or not), so a holder bound to another group before carries nothing over.
        mChooseAll.setSelected(data.getStatus() == 2);
        data.setChecked(mChooseAll.isSelected());
        L.log("mChooseAll.setOnClickListener  data.getStatus() : " + data.getStatus());
        // The listener receives the opposite of that flag: the group's new state.
        listener.onChangeLinstner(position, !mChooseAll.isSelected(), data);
    }

    /**
     * Needs the views bound in the constructor. The listener handles taps on the type name, not on
     * the choose-all image.
     */
    public void setTypeClickListener(View.OnClickListener listener) {
        this.typeClickListener = listener;
        tvTypeName.setOnClickListener(listener);
    }

    public void setTypeSelected(boolean state) {
        tvTypeName.setSelected(state);
    }

    /**
     * coverPosition is the position given to bind, and isChecked is the group's new state.
     */
    public interface OnGroupCheckListener {
        void onChangeLinstner(int coverPosition, boolean isChecked, TrashGroup data);
    }
}
