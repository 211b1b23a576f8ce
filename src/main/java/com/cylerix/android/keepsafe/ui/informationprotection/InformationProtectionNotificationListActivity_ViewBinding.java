/*
 * Connects the list activity to its layout. The constructor finds the recycler view and the empty
 * and content layouts inside the given root view, stores them in the activity's fields, and gives
 * the clean button a click listener that forwards to onCleanClick. unbind reverses this by
 * clearing the fields and removing the listener.
 */
package com.cylerix.android.keepsafe.ui.informationprotection;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.skyunion.baseui.R;

public class InformationProtectionNotificationListActivity_ViewBinding implements Unbinder {

    private InformationProtectionNotificationListActivity activity;

    private View cleanButton;
   
    @UiThread
    public InformationProtectionNotificationListActivity_ViewBinding(final InformationProtectionNotificationListActivity activity, View target) {
        this.activity = activity;
        
        // Utils.findRequiredView throws an IllegalStateException naming the field or method when
        // the id is not found in target.
        activity.mRecyclerView = Utils.findRequiredViewAsType(target, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        activity.mLayoutEmpty = Utils.findRequiredView(target, com.cylerix.android.keepsafe.R.id.layout_empty, "field 'mLayoutEmpty'");
        activity.mLayoutContent = Utils.findRequiredView(target, com.cylerix.android.keepsafe.R.id.layout_content, "field 'mLayoutContent'");
        
        cleanButton = Utils.findRequiredView(target, com.cylerix.android.keepsafe.R.id.btn_clean, "method 'onCleanClick'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not call
        // onCleanClick twice.
        cleanButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onCleanClick(view);
            }
        });
    }
    
    @Override
    @CallSuper
    public void unbind() {
        InformationProtectionNotificationListActivity activity = this.activity;
        // A second call finds activity already null and throws.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        
        activity.mRecyclerView = null;
        activity.mLayoutEmpty = null;
        activity.mLayoutContent = null;
        
        cleanButton.setOnClickListener(null);
        cleanButton = null;
    }
    
}
