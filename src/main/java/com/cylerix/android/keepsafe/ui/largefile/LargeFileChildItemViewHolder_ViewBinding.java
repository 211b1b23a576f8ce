/*
 * Connects the child row holder to its layout. The five row views are looked up by id with a type
 * check and assigned to the holder's fields, and unbind clears them again. ButterKnife.bind in the
 * holder's constructor creates this binding, so the fields are set before any call to bind.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class LargeFileChildItemViewHolder_ViewBinding implements Unbinder {
    /**
     * Stays non-null until unbind. Clearing it is what makes a second unbind throw.
     */
    private LargeFileChildItemViewHolder target;

    @UiThread
    public LargeFileChildItemViewHolder_ViewBinding(LargeFileChildItemViewHolder target, View source) {
        this.target = target;
        // Each lookup throws if the view is missing or has another type, so a layout without one
        // of these ids fails as soon as the holder is built.
        target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.item_file_icon, "field 'mIvIcon'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.item_file_name, "field 'tvName'", TextView.class);
        target.tvTotalSize = Utils.findRequiredViewAsType(source, R.id.item_file_size, "field 'tvTotalSize'", TextView.class);
        target.mCheckView = Utils.findRequiredViewAsType(source, R.id.item_select_media, "field 'mCheckView'", ImageView.class);
        target.mTvAddiInfo = Utils.findRequiredViewAsType(source, R.id.tv_addi_info, "field 'mTvAddiInfo'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LargeFileChildItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The reference to the holder is dropped before its fields are nulled, and both happen
            // on the single successful unbind.
            this.target = null;
            target.mIvIcon = null;
            target.tvName = null;
            target.tvTotalSize = null;
            target.mCheckView = null;
            target.mTvAddiInfo = null;
        }
    }
}
