/*
 * Connects the large file activity to its layout. The constructor finds the scan view, the
 * recycler view, the clean button and the content and empty containers by id, and routes clicks on
 * the button to onCleanClick. unbind reverses this: it nulls the fields and detaches the click
 * listener, and it may be called only once.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ikeepapps.android.novasecurity.R;

public class LargeFileCleanActivity_ViewBinding implements Unbinder {
    private LargeFileCleanActivity target;
    /**
     * Kept apart from the activity's button field, so unbind can still remove the listener after
     * mBtnClean has been nulled.
     */
    private View cleanClickView;

    @UiThread
    public LargeFileCleanActivity_ViewBinding(LargeFileCleanActivity target, View source) {
        this.target = target;
        target.mScanView = Utils.findRequiredViewAsType(source, R.id.scan_view, "field 'mScanView'", LargeFileScanView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, com.android.skyunion.baseui.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // One lookup serves both the field and the click method, which is why the error text names
        // both.
        View view1 = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.btn_clean, "field 'mBtnClean' and method 'onCleanClick'");
        target.mBtnClean = Utils.castView(view1, com.cylerix.android.keepsafe.R.id.btn_clean, "field 'mBtnClean'", Button.class);
        this.cleanClickView = view1;
        // ButterKnife's debouncing listener ignores further clicks until the main thread handles a
        // reset it posts, so a quick double tap runs onCleanClick only once.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCleanClick();
            }
        });
        // These two remain plain View fields, so the lookup checks that they exist but not their
        // type.
        target.mLayoutContent = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.layout_content, "field 'mLayoutContent'");
        target.mLayoutEmpty = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.layout_empty, "field 'mLayoutEmpty'");
    }

    @CallSuper
    @Override
    public void unbind() {
        LargeFileCleanActivity target = this.target;
        if (target == null) {
            // A second unbind throws, since the listener and fields have already been cleared.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mScanView = null;
            target.mRecyclerView = null;
            target.mBtnClean = null;
            target.mLayoutContent = null;
            target.mLayoutEmpty = null;
            // Removing the listener drops the anonymous class's hold on the activity through
            // target.
            this.cleanClickView.setOnClickListener(null);
            this.cleanClickView = null;
        }
    }
}
