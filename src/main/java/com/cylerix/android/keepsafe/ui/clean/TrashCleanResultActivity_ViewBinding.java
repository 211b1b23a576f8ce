/*
 * Finds each bound view of TrashCleanResultActivity by id under the given root view and assigns it
 * to the matching field, and unbind clears them again. findRequiredViewAsType fails when a view is
 * missing or has the wrong type, and the quoted field name is used in its error message. unbind
 * may run only once: it throws IllegalStateException when target is already null, and it clears
 * target before nulling the fields.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.widget.ResultRecommendView;
import com.ikeepapps.android.novasecurity.R;

public class TrashCleanResultActivity_ViewBinding implements Unbinder {
    private TrashCleanResultActivity target;

    @UiThread
    public TrashCleanResultActivity_ViewBinding(TrashCleanResultActivity target, View source) {
        this.target = target;

        target.resultRecommendView = Utils.findRequiredViewAsType(source, R.id.result_recommend_view, "field 'resultRecommendView'", ResultRecommendView.class);
        // clean_icon and trash_size come from com.cylerix.android.keepsafe.R, while the other ids
        // come from the imported R. All of them must resolve in activity_trash_clean_result.
        target.ivCleanIcon = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.clean_icon, "field 'ivCleanIcon'", ImageView.class);
        target.tvCleanedSize = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.trash_size, "field 'tvCleanedSize'", TextView.class);
        target.commonNativeAdView = Utils.findRequiredViewAsType(source, R.id.common_native_ad, "field 'commonNativeAdView'", CardView.class);
        target.vg_reward = Utils.findRequiredViewAsType(source, R.id.vg_reward, "field 'vg_reward'", RelativeLayout.class);
        target.vg_bonus = Utils.findRequiredViewAsType(source, R.id.vg_bonus, "field 'vg_bonus'", RelativeLayout.class);
        target.vgResult = Utils.findRequiredViewAsType(source, R.id.vgResult, "field 'vgResult'",  LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TrashCleanResultActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.resultRecommendView = null;
        target.ivCleanIcon = null;
        target.tvCleanedSize = null;
        target.commonNativeAdView = null;
        target.vg_reward = null;
        target.vg_bonus = null;
        target.vgResult = null;
    }
}
