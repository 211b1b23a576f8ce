/*
 * Connects AppInstallNoticeDialog to its inflated layout. The constructor looks up each required
 * view, stores it in the activity's fields, and attaches debounced click listeners that forward to
 * onLayoutNoLongerRemindClick, onCancel and onClean. The three clickable views are also kept here
 * so unbind can detach their listeners. unbind clears the activity's fields and its own
 * references, and a second call throws.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class AppInstallNoticeDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private AppInstallNoticeDialog target;

    private View layoutNoLongerRemindView;
    private View cancelView;
    private View cleanView;

    @UiThread
    public AppInstallNoticeDialog_ViewBinding(AppInstallNoticeDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.mIvNotice = Utils.findRequiredViewAsType(source, R.id.iv_notice, "field 'mIvNotice'", ImageView.class);
        target.mTvCleanNotice = Utils.findRequiredViewAsType(source, R.id.tv_clean_notice, "field 'mTvCleanNotice'", TextView.class);
        target.mIvAppIcon = Utils.findRequiredViewAsType(source, R.id.iv_app_icon, "field 'mIvAppIcon'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.layout_no_longer_remind, "field 'mLayoutNoLongerRemind' and method 'onLayoutNoLongerRemindClick'");
        target.mLayoutNoLongerRemind = view;
        layoutNoLongerRemindView = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap does not
        // call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLayoutNoLongerRemindClick();
            }
        });
        target.mIvNoLongerRemind = Utils.findRequiredViewAsType(source, R.id.iv_no_longer_remind, "field 'mIvNoLongerRemind'", ImageView.class);
        target.mTvNoLongerRemind = Utils.findRequiredViewAsType(source, R.id.tv_no_longer_remind, "field 'mTvNoLongerRemind'", TextView.class);
        // The cancel and clean views are not stored on the activity; they are held only here so
        // their listeners can be removed.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onCancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_clean, "method 'onClean'");
        cleanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClean();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the field be cleared first, so a failure later in unbind still
        // leaves this binder marked as cleared.
        AppInstallNoticeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvNotice = null;
        target.mTvCleanNotice = null;
        target.mIvAppIcon = null;
        target.mLayoutNoLongerRemind = null;
        target.mIvNoLongerRemind = null;
        target.mTvNoLongerRemind = null;

        // Removing the listeners stops these views from calling back into the activity.
        layoutNoLongerRemindView.setOnClickListener(null);
        layoutNoLongerRemindView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        cleanView.setOnClickListener(null);
        cleanView = null;
    }
}
