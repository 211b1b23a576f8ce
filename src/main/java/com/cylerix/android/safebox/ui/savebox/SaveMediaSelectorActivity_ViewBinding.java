/*
 * Connects the activity's annotated fields to the views inside the given root, and sends clicks
 * from the stop, remove and delete buttons to onClickView through debouncing listeners. The
 * constructor looks up each view by id and fails when a required view is missing or of the wrong
 * type. unbind nulls every field and detaches the three listeners, and it may run only once.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class SaveMediaSelectorActivity_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can clear the fields; null once unbound.
     */
    private SaveMediaSelectorActivity target;

    /**
     * Button views kept only so unbind can detach their listeners.
     */
    private View progressStopView;
    private View removeButtonView;
    private View deleteButtonView;

    @UiThread
    public SaveMediaSelectorActivity_ViewBinding(final SaveMediaSelectorActivity target, View source) {
        this.target = target;

        View view;
        target.mediaRecycler = Utils.findRequiredViewAsType(source, R.id.save_media_selector_recycler, "field 'mediaRecycler'", RecyclerView.class);
        target.unclickMenu = Utils.findRequiredViewAsType(source, R.id.layout_menu_unclick, "field 'unclickMenu'", LinearLayout.class);
        target.clickMenu = Utils.findRequiredViewAsType(source, R.id.layout_menu_click, "field 'clickMenu'", LinearLayout.class);
        target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", RelativeLayout.class);
        target.totalCount = Utils.findRequiredViewAsType(source, R.id.total_count, "field 'totalCount'", TextView.class);
        target.addNum = Utils.findRequiredViewAsType(source, R.id.complete_num, "field 'addNum'", TextView.class);
        target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
        // The stop button is both a field and a click target, so it is found as a plain view first
        // and then cast to Button.
        view = Utils.findRequiredView(source, R.id.btn_progress_stop, "field 'btnStop' and method 'onClickView'");
        target.btnStop = Utils.castView(view, R.id.btn_progress_stop, "field 'btnStop'", Button.class);
        progressStopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickView(clickedView);
            }
        });
        target.selectAll = Utils.findRequiredViewAsType(source, R.id.menu_checkbox, "field 'selectAll'", CheckBox.class);
        target.selectLayout = Utils.findRequiredViewAsType(source, R.id.ly_select_all, "field 'selectLayout'", LinearLayout.class);
        // Remove and delete have click handlers but no field, so no cast is needed.
        view = Utils.findRequiredView(source, R.id.button_remove, "method 'onClickView'");
        removeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickView(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_delete, "method 'onClickView'");
        deleteButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickView(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SaveMediaSelectorActivity target = this.target;
        // A second unbind throws rather than failing on null views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mediaRecycler = null;
        target.unclickMenu = null;
        target.clickMenu = null;
        target.progressView = null;
        target.totalCount = null;
        target.addNum = null;
        target.progressText = null;
        target.btnStop = null;
        target.selectAll = null;
        target.selectLayout = null;

        // Detaching the listeners releases their references to the activity.
        progressStopView.setOnClickListener(null);
        progressStopView = null;
        removeButtonView.setOnClickListener(null);
        removeButtonView = null;
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
    }
}
