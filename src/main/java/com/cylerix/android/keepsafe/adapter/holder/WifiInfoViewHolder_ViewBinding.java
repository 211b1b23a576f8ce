/*
 * Wires WifiInfoViewHolder's three image views and two text views from the source view. unbind
 * nulls all five fields and drops the target.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ikeepapps.android.novasecurity.R;

public class WifiInfoViewHolder_ViewBinding implements Unbinder {
    private WifiInfoViewHolder target;

    @UiThread
    public WifiInfoViewHolder_ViewBinding(WifiInfoViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if its id is absent or the view has the wrong class.
        target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
        target.iv_lock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'iv_lock'", ImageView.class);
        // iv_tick's id comes from a different R class than the other ids.
        target.iv_tick = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.iv_tick, "field 'iv_tick'", ImageView.class);
        target.tv_apk_name = Utils.findRequiredViewAsType(source, R.id.tv_apk_name, "field 'tv_apk_name'", TextView.class);
        target.tv_apk_size = Utils.findRequiredViewAsType(source, R.id.tv_apk_size, "field 'tv_apk_size'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WifiInfoViewHolder target = this.target;
        // A repeated unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_pic = null;
        target.iv_lock = null;
        target.iv_tick = null;
        target.tv_apk_name = null;
        target.tv_apk_size = null;
    }
}
