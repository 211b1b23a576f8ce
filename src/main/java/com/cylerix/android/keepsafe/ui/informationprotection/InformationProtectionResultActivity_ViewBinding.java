/*
 * Connects the result activity to its layout. Each of the four views is looked up in the source
 * view by id, its type is checked, and it is stored in the activity's fields; unbind clears them
 * again. A missing or wrongly typed view makes the lookup throw, so a broken layout fails as soon
 * as binding runs rather than later in initView.
 */
package com.cylerix.android.keepsafe.ui.informationprotection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.widget.CommonNativeAdView;
import com.cylerix.android.keepsafe.widget.ResultRecommendView;

public class InformationProtectionResultActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind. A null value marks the binding as already cleared.
     */
    private InformationProtectionResultActivity target;

    @UiThread
    public InformationProtectionResultActivity_ViewBinding(InformationProtectionResultActivity target, View source) {
        this.target = target;
        target.ivCleanIcon = Utils.findRequiredViewAsType(source, R.id.clean_icon, "field 'ivCleanIcon'", ImageView.class);
        target.tvCleanedSize = Utils.findRequiredViewAsType(source, R.id.trash_size, "field 'tvCleanedSize'", TextView.class);
        target.commonNativeAdView = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.common_native_ad, "field 'commonNativeAdView'", CommonNativeAdView.class);
        target.resultRecommendView = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.result_recommend_view, "field 'resultRecommendView'", ResultRecommendView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        InformationProtectionResultActivity target = this.target;
        if (target == null) {
            // A second unbind throws instead of quietly doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            // Nulling these fields is what lets the activity's delayed null checks skip their work
            // after unbinding.
            target.ivCleanIcon = null;
            target.tvCleanedSize = null;
            target.commonNativeAdView = null;
            target.resultRecommendView = null;
        }
    }
}
