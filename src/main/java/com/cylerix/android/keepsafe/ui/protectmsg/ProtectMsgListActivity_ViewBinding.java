/*
 * Binds the activity's views for Butter Knife: the constructor looks up the list, empty and
 * content views and the clean button, and routes the button's clicks to onCleanClick. unbind
 * clears them. Binding must happen before the activity reads those fields.
 */
package com.cylerix.android.keepsafe.ui.protectmsg;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.skyunion.baseui.R;

public class ProtectMsgListActivity_ViewBinding implements Unbinder {

    private ProtectMsgListActivity target;

    private View btnClean;

    @UiThread
    public ProtectMsgListActivity_ViewBinding(final ProtectMsgListActivity target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing, and the message names the field.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mLayoutEmpty = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.layout_empty, "field 'mLayoutEmpty'");
        target.mLayoutContent = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.layout_content, "field 'mLayoutContent'");
        View view;
        view = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.btn_clean, "method 'onCleanClick'");
        btnClean = view;
        // The debouncing listener ignores a second click that arrives before the first has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCleanClick(clicked);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is cleared first, so a second unbind call throws.
        ProtectMsgListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.mLayoutEmpty = null;
        target.mLayoutContent = null;

        btnClean.setOnClickListener(null);
        btnClean = null;

    }

}
