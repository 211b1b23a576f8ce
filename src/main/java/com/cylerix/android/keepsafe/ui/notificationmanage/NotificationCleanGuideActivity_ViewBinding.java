/*
 * Wires the views of the NotificationCleanGuideActivity layout into the activity's fields and
 * sends clicks on the open button to its open() method, using ButterKnife's lookup helpers. The
 * constructor does every lookup from the given source view in one pass. unbind() may then run
 * once: it clears every field it set and detaches the click listener. The binding keeps the target
 * and the button so that unbind can reach them later.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class NotificationCleanGuideActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null here means the bindings were already cleared.
     */
    private NotificationCleanGuideActivity target;
    /**
     * Kept only so unbind can remove the click listener it attached.
     */
    private View viewBtnOpen;

    @UiThread
    public NotificationCleanGuideActivity_ViewBinding(final NotificationCleanGuideActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from source, so a layout missing any of
        // these views fails at bind time instead of on first use; the quoted text names the field
        // in that error.
        target.mLayoutItem0 = Utils.findRequiredView(source, R.id.layout_item_0, "field 'mLayoutItem0'");
        // The typed variant also casts the found view and fails if it is not a TextView.
        target.mTvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'mTvLabel'", TextView.class);
        target.mTvCount = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.tv_count, "field 'mTvCount'", TextView.class);
        target.mLayoutIcon = Utils.findRequiredView(source, R.id.layout_icon, "field 'mLayoutIcon'");
        target.mIvIcon1 = Utils.findRequiredView(source, R.id.iv_icon_1, "field 'mIvIcon1'");
        target.mIvIcon2 = Utils.findRequiredView(source, R.id.iv_icon_2, "field 'mIvIcon2'");
        target.mIvIcon3 = Utils.findRequiredView(source, R.id.iv_icon_3, "field 'mIvIcon3'");
        target.mIvItem1 = Utils.findRequiredView(source, R.id.iv_item_1, "field 'mIvItem1'");
        target.mIvItem2 = Utils.findRequiredView(source, R.id.iv_item_2, "field 'mIvItem2'");
        target.mIvItem3 = Utils.findRequiredView(source, R.id.iv_item_3, "field 'mIvItem3'");
        target.mIvStart00 = Utils.findRequiredView(source, R.id.iv_start_0_0, "field 'mIvStart00'");
        target.mIvStart01 = Utils.findRequiredView(source, R.id.iv_start_0_1, "field 'mIvStart01'");
        target.mIvStart02 = Utils.findRequiredView(source, R.id.iv_start_0_2, "field 'mIvStart02'");
        target.mIvStart10 = Utils.findRequiredView(source, R.id.iv_start_1_0, "field 'mIvStart10'");
        target.mIvStart11 = Utils.findRequiredView(source, R.id.iv_start_1_1, "field 'mIvStart11'");
        target.mIvStart12 = Utils.findRequiredView(source, R.id.iv_start_1_2, "field 'mIvStart12'");
        target.mIvStart13 = Utils.findRequiredView(source, R.id.iv_start_1_3, "field 'mIvStart13'");
        View view;
        // The description says method rather than field because this view is bound only to the
        // open() callback and stored in no target field.
        view = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.btn_open, "method 'open'");
        viewBtnOpen = view;
        // The debouncing listener ignores further clicks until it re-enables itself, so a quick
        // double tap calls open() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.open();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationCleanGuideActivity target = this.target;
        // A second unbind call lands here and throws.
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        // Dropping these references lets the activity outlive its views without holding them.
        target.mLayoutItem0 = null;
        target.mTvLabel = null;
        target.mTvCount = null;
        target.mLayoutIcon = null;
        target.mIvIcon1 = null;
        target.mIvIcon2 = null;
        target.mIvIcon3 = null;
        target.mIvItem1 = null;
        target.mIvItem2 = null;
        target.mIvItem3 = null;
        target.mIvStart00 = null;
        target.mIvStart01 = null;
        target.mIvStart02 = null;
        target.mIvStart10 = null;
        target.mIvStart11 = null;
        target.mIvStart12 = null;
        target.mIvStart13 = null;

        // The anonymous listener captures the target, so removing it breaks the path from the
        // button back to the activity.
        viewBtnOpen.setOnClickListener(null);
        viewBtnOpen = null;

    }
}
