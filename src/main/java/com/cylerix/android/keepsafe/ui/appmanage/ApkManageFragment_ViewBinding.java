/*
 * Binds the views of an ApkManageFragment layout into the fragment's fields and routes taps on the
 * delete button to onDeleteClick. The constructor does all the lookups at once. Butter Knife's
 * required-view helpers throw if an id is missing from the given root view. unbind reverses the
 * binding, and because the fragment reference doubles as the "still bound" flag, it may be called
 * only once.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.skyunion.baseui.R;

public class ApkManageFragment_ViewBinding implements Unbinder {
    private ApkManageFragment fragment;
    /**
     * Kept only so unbind can detach the click listener; the fragment's own mBtnDelete field is
     * nulled separately.
     */
    private View deleteButtonView;

    @UiThread
    public ApkManageFragment_ViewBinding(final ApkManageFragment fragment, View view) {
        this.fragment = fragment;
        fragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        View deleteView = Utils.findRequiredView(view, com.cylerix.android.keepsafe.R.id.btn_delete, "field 'mBtnDelete' and method 'onDeleteClick'");
        fragment.mBtnDelete = Utils.castView(deleteView, com.cylerix.android.keepsafe.R.id.btn_delete, "field 'mBtnDelete'", Button.class);
        deleteButtonView = deleteView;
        // Butter Knife's debouncing listener drops rapid repeat clicks, so a double tap calls
        // onDeleteClick once.
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onDeleteClick();
            }
        });
        fragment.mLayoutContent = Utils.findRequiredView(view, com.cylerix.android.keepsafe.R.id.layout_content, "field 'mLayoutContent'");
        fragment.mLayoutLoading = Utils.findRequiredView(view, com.cylerix.android.keepsafe.R.id.layout_loading, "field 'mLayoutLoading'");
        fragment.mLayoutEmpty = Utils.findRequiredView(view, com.cylerix.android.keepsafe.R.id.layout_empty, "field 'mLayoutEmpty'");
        fragment.layoutAd = Utils.findRequiredViewAsType(view, com.cylerix.android.keepsafe.R.id.layout_ad, "field 'layoutAd'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading into a local first lets the field be cleared before the fragment's views are
        // released; a second unbind finds null and throws.
        ApkManageFragment fragment = this.fragment;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;
        fragment.mRecyclerView = null;
        fragment.mBtnDelete = null;
        fragment.mLayoutContent = null;
        fragment.mLayoutLoading = null;
        fragment.mLayoutEmpty = null;
        fragment.layoutAd = null;
        // Removing the listener stops the button from keeping the anonymous class, and through it
        // the fragment, alive.
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
    }
}
