/*
 * Wires TrashChildItemViewHolder's five view fields by looking up required views by id in the
 * source view. unbind later nulls those fields and drops the target.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class TrashChildItemViewHolder_ViewBinding implements Unbinder {
    private TrashChildItemViewHolder target;

    @UiThread
    public TrashChildItemViewHolder_ViewBinding(TrashChildItemViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view is missing or has the wrong class, so the row
        // layout must contain all five ids.
        target.ivTypeIcon = Utils.findRequiredViewAsType(source, R.id.item_file_icon, "field 'ivTypeIcon'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.item_file_name, "field 'tvName'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.item_file_desc, "field 'tvDesc'", TextView.class);
        target.tvTotalSize = Utils.findRequiredViewAsType(source, R.id.item_file_size, "field 'tvTotalSize'", TextView.class);
        target.mCheckView = Utils.findRequiredViewAsType(source, R.id.item_select_media, "field 'mCheckView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TrashChildItemViewHolder target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivTypeIcon = null;
        target.tvName = null;
        target.tvDesc = null;
        target.tvTotalSize = null;
        target.mCheckView = null;
    }
}
