/*
 * ButterKnife binding for BaseRecycleFragment that looks up the list view and both menu bars by id
 * and stores them in the fragment's fields. It also attaches debouncing click listeners to the
 * restore and delete buttons, and both forward to onClickView. unbind reverses this by nulling the
 * fields and detaching the listeners, and it may run only once per binding.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class BaseRecycleFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private BaseRecycleFragment target;

    private View restoreButton;

    private View deleteButton;

    @UiThread
    public BaseRecycleFragment_ViewBinding(BaseRecycleFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type, so
        // the layout must contain all three views.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_pic_list, "field 'recyclerView'", RecyclerView.class);
        target.menuClick = Utils.findRequiredViewAsType(source, R.id.layout_menu_click, "field 'menuClick'", LinearLayout.class);
        target.menuUnClick = Utils.findRequiredViewAsType(source, R.id.layout_menu_unclick, "field 'menuUnClick'", LinearLayout.class);
        View view = Utils.findRequiredView(source, R.id.button_restore, "method 'onClickView'");
        restoreButton = view;
        // DebouncingOnClickListener drops clicks that follow too closely after another, which
        // keeps a double tap from running onClickView twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_delete, "method 'onClickView'");
        deleteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickView(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseRecycleFragment target = this.target;
        // A second call fails here instead of nulling already released fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.menuClick = null;
        target.menuUnClick = null;

        // Listeners are removed so the button views stop holding a reference to the fragment.
        restoreButton.setOnClickListener(null);
        restoreButton = null;
        deleteButton.setOnClickListener(null);
        deleteButton = null;
    }
}
