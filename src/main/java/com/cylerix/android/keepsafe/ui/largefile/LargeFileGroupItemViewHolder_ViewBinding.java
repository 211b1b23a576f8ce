package com.cylerix.android.keepsafe.ui.largefile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

/** Binds the group row's views by id (kept by hand, in the form ButterKnife generates). */
public class LargeFileGroupItemViewHolder_ViewBinding implements Unbinder {
    private LargeFileGroupItemViewHolder target;

    @UiThread
    public LargeFileGroupItemViewHolder_ViewBinding(LargeFileGroupItemViewHolder target, View source) {
        this.target = target;
        target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.trash_type, "field 'tvTypeName'", TextView.class);
        target.tvTotalSize = Utils.findRequiredViewAsType(source, R.id.total_size, "field 'tvTotalSize'", TextView.class);
        target.mChooseAll = Utils.findRequiredViewAsType(source, R.id.choose_all, "field 'mChooseAll'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LargeFileGroupItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvTypeName = null;
        target.tvTotalSize = null;
        target.mChooseAll = null;
    }
}
