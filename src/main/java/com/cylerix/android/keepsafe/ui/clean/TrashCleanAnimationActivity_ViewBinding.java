/*
 * Butter Knife view binding for TrashCleanAnimationActivity. The constructor finds the fan image,
 * the size and unit texts, the main layout and the animation container in the source view and
 * assigns them to the activity's fields; it fails if a required view is missing or of the wrong
 * type. unbind clears the same fields.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class TrashCleanAnimationActivity_ViewBinding implements Unbinder {
    private TrashCleanAnimationActivity target;

    @UiThread
    public TrashCleanAnimationActivity_ViewBinding(TrashCleanAnimationActivity target, View source) {
        this.target = target;

        target.mFanView = Utils.findRequiredViewAsType(source, R.id.fan_view, "field 'mFanView'", ImageView.class);
        target.tvCleanedSize = Utils.findRequiredViewAsType(source, R.id.trash_size, "field 'tvCleanedSize'", TextView.class);
        target.tvUnit = Utils.findRequiredViewAsType(source, R.id.unit_tv, "field 'tvUnit'", TextView.class);
        target.mLayoutMain = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.layout_main, "field 'mLayoutMain'");
        target.mRlAnim = Utils.findRequiredViewAsType(source, R.id.rotate_view, "field 'mRlAnim'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TrashCleanAnimationActivity target = this.target;
        // target is nulled by the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFanView = null;
        target.tvCleanedSize = null;
        target.tvUnit = null;
        target.mLayoutMain = null;
        target.mRlAnim = null;
    }
}
