/*
 * Wires TrashGroupItemViewHolder's five view fields, including the native banner view, from the
 * source view. unbind nulls those fields and drops the target.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.widget.CommonNativeBannerAdView;

public class TrashGroupItemViewHolder_ViewBinding implements Unbinder {
    private TrashGroupItemViewHolder target;

    @UiThread
    public TrashGroupItemViewHolder_ViewBinding(TrashGroupItemViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has another class, so the header
        // layout must hold all five views.
        target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.trash_type, "field 'tvTypeName'", TextView.class);
        target.tvTotalSize = Utils.findRequiredViewAsType(source, R.id.total_size, "field 'tvTotalSize'", TextView.class);
        target.mChooseAll = Utils.findRequiredViewAsType(source, R.id.choose_all, "field 'mChooseAll'", ImageView.class);
        target.group = Utils.findRequiredViewAsType(source, R.id.group, "field 'group'", RelativeLayout.class);
        // The banner id comes from a different R class than the other four ids.
        target.commonNativeBannerAdView = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.common_native_banner_view, "field 'commonNativeBannerAdView'", CommonNativeBannerAdView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TrashGroupItemViewHolder target = this.target;
        // Calling unbind twice throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTypeName = null;
        target.tvTotalSize = null;
        target.mChooseAll = null;
        target.group = null;
        target.commonNativeBannerAdView = null;
    }
}
