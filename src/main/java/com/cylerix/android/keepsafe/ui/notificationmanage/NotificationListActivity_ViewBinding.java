/*
 * Binds NotificationListActivity's views by id into its fields and routes taps on the clean button
 * to onCleanClick through a debouncing listener; unbind reverses both.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.skyunion.baseui.R;

public class NotificationListActivity_ViewBinding implements Unbinder {
    private NotificationListActivity target;
    /**
     * Kept so unbind can detach the click listener.
     */
    private View cleanView;

    @UiThread
    public NotificationListActivity_ViewBinding(NotificationListActivity target, View view) {
        this.target = target;
        // findRequired* throws if a view is missing, naming the field in the message.
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mLayoutContent = Utils.findRequiredView(view, com.cylerix.android.keepsafe.R.id.layout_content, "field 'mLayoutContent'");
        target.mDesc = Utils.findRequiredViewAsType(view, com.cylerix.android.keepsafe.R.id.desc, "field 'mDesc'", TextView.class);
        View view1 = Utils.findRequiredView(view, com.cylerix.android.keepsafe.R.id.btn_clean, "field 'mBtnClean' and method 'onCleanClick'");
        target.mBtnClean = Utils.castView(view1, com.cylerix.android.keepsafe.R.id.btn_clean, "field 'mBtnClean'", Button.class);
        cleanView = view1;
        // DebouncingOnClickListener drops taps that arrive too close together, so a quick double
        // tap starts only one clean.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCleanClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationListActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mRecyclerView = null;
            target.mLayoutContent = null;
            target.mDesc = null;
            target.mBtnClean = null;
            cleanView.setOnClickListener(null);
            cleanView = null;
        }
    }
}
