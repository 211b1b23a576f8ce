/*
 * Connects the result activity's three view fields to views found by id in the given root view,
 * and clears them again on unbind. The constructor fills the fields and keeps the activity. unbind
 * drops the activity first, then sets each field to null, so a second unbind fails the null check
 * and throws.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.widget.CommonNativeAdView;

public class NotificationCleanResultActivity_ViewBinding implements Unbinder {
    private NotificationCleanResultActivity activity;
    @UiThread
    public NotificationCleanResultActivity_ViewBinding(NotificationCleanResultActivity activity, View view) {
        this.activity = activity;
        // The quoted field name goes into the error raised when the view is missing or has a
        // different type.
        activity.ivCleanIcon = Utils.findRequiredViewAsType(view, R.id.clean_icon, "field 'ivCleanIcon'", ImageView.class);

        activity.tvCleanedSize = Utils.findRequiredViewAsType(view, R.id.trash_size, "field 'tvCleanedSize'", TextView.class);
        // The ad view's id comes from the com.ikeepapps R class, the same class the activity's
        // annotation uses.
        activity.commonNativeAdView = Utils.findRequiredViewAsType(view, com.ikeepapps.android.novasecurity.R.id.common_native_ad, "field 'commonNativeAdView'", CommonNativeAdView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        NotificationCleanResultActivity target = activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the reference before the fields makes any later unbind call hit the null check
        // above.
        activity = null;

        target.ivCleanIcon = null;
        target.tvCleanedSize = null;
        target.commonNativeAdView = null;
    }
}
