/*
 * View holder for one permission row, showing an icon, a title, a description and a right-hand
 * image that reflects whether the permission is granted. Its layout comes from getLayoutId, and
 * ButterKnife binds the four views in the constructor.
 */
package com.cylerix.android.keepsafe.lock.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.utils.ObjectUtils;

import java.util.HashSet;

public class PermissionViewHolder extends BaseHolder<PermissionModel> {

    @BindView(com.cylerix.android.keepsafe.R.id.iv_left)
    ImageView iv_left;
    @BindView(com.skyunion.android.base.R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(com.cylerix.android.keepsafe.R.id.iv_right)
    ImageView iv_right;
    public HashSet<Boolean> checkedSet;

    public PermissionViewHolder(Context context) {
        super(context);
        butterknife.ButterKnife.bind(this);   // fills the @BindView fields from the inflated row
    }

    public void setHashSet(HashSet<Boolean> checkedSet) {
        this.checkedSet = checkedSet;
    }

    @Override
    public void bind(PermissionModel item) {
        // An empty item returns early, so a recycled row keeps the content of its previous item.
        if (ObjectUtils.isEmpty(item)) {
            return;
        }
        iv_left.setImageResource(item.iconResId);
        tv_title.setText(item.title);
        tv_content.setText(item.description);
        // A granted permission shows a tick-style choice drawable, and anything else shows an
        // arrow taken from another module's resources.
        iv_right.setImageResource(item.isGranted ? R.drawable.sign_choice3 : com.cylerix.android.battery.R.drawable.ic_arrow_left);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_permission;
    }
}
