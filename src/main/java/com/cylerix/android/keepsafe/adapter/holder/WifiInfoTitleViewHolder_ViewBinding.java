/*
 * Connects WifiInfoTitleViewHolder.tv_content to the view with id tv_content in the source. unbind
 * clears that field and the stored target.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ikeepapps.android.novasecurity.R;

public class WifiInfoTitleViewHolder_ViewBinding implements Unbinder {
    private WifiInfoTitleViewHolder target;

    @UiThread
    public WifiInfoTitleViewHolder_ViewBinding(WifiInfoTitleViewHolder target, View source) {
        this.target = target;

        // Throws if the source has no tv_content view or if that view is not a TextView.
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WifiInfoTitleViewHolder target = this.target;
        // A second unbind throws, because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_content = null;
    }
}
