/*
 * Binds the dialog's step layout and reveal view from its root view and sends clicks on the got-it
 * view to gotit(), using ButterKnife helpers; unbind clears those fields and the listener and may
 * run only once.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.ui.special.view.GuideRevealView;

public class NotificationCleanGuideDialog_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind and marks the bindings as cleared.
     */
    private NotificationCleanGuideDialog target;
    private View viewClickGotit;

    @UiThread
    public NotificationCleanGuideDialog_ViewBinding(final NotificationCleanGuideDialog target, View source) {
        this.target = target;

        target.mLayoutStep1 = Utils.findRequiredView(source, R.id.layout_step1, "field 'mLayoutStep1'");
        // This lookup fails if the view is missing or is not a GuideRevealView.
        target.mStep1AniView = Utils.findRequiredViewAsType(source, R.id.view_ani_step1, "field 'mStep1AniView'", GuideRevealView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.view_click_gotit, "method 'gotit'");
        viewClickGotit = view;
        // Debounced so a rapid double tap logs and dismisses only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.gotit();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationCleanGuideDialog target = this.target;
        // Calling unbind a second time throws here.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.mLayoutStep1 = null;
        target.mStep1AniView = null;

        // The listener holds the dialog, so it is detached before the view reference is dropped.
        viewClickGotit.setOnClickListener(null);
        viewClickGotit = null;

    }
}
