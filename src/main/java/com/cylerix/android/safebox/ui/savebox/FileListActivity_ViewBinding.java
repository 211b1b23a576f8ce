/*
 * Connects FileListActivity's view fields and its onClickView handler to the views of an inflated
 * layout, and undoes this in unbind. Three buttons route clicks through debouncing listeners to
 * onClickView. They are kept in fields so unbind can detach their listeners, and the activity's
 * fields are set back to null.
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

public class FileListActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private FileListActivity target;

    /**
     * These are kept only so that unbind can remove their click listeners.
     */
    private View viewProgressStop;
    private View viewRemove;
    private View viewDelete;

    @UiThread
    public FileListActivity_ViewBinding(FileListActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with an exception naming the field when the id is missing or
        // the view has the wrong type.
        target.unclickMenu = Utils.findRequiredViewAsType(source, R.id.layout_menu_unclick, "field 'unclickMenu'", LinearLayout.class);
        target.clickMenu = Utils.findRequiredViewAsType(source, R.id.layout_menu_click, "field 'clickMenu'", LinearLayout.class);
        target.mRlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress_view, "field 'mRlProgress'", RelativeLayout.class);
        target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", RelativeLayout.class);
        target.totalCount = Utils.findRequiredViewAsType(source, R.id.total_count, "field 'totalCount'", TextView.class);
        target.addNum = Utils.findRequiredViewAsType(source, R.id.complete_num, "field 'addNum'", TextView.class);
        target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
        // The stop button is both a field and a click target, so it is found once and then cast to
        // Button.
        view = Utils.findRequiredView(source, R.id.btn_progress_stop, "field 'btnStop' and method 'onClickView'");
        target.btnStop = Utils.castView(view, R.id.btn_progress_stop, "field 'btnStop'", Button.class);
        viewProgressStop = view;
        // The debouncing listener filters rapid repeat clicks before they reach onClickView.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.selectAll = Utils.findRequiredViewAsType(source, R.id.menu_checkbox, "field 'selectAll'", CheckBox.class);
        target.selectLayout = Utils.findRequiredViewAsType(source, R.id.ly_select_all, "field 'selectLayout'", LinearLayout.class);
        target.mRlEmpty = Utils.findRequiredViewAsType(source, R.id.layout_file_empty, "field 'mRlEmpty'", RelativeLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        // The remove and delete buttons exist only as click targets, with no field on the
        // activity.
        view = Utils.findRequiredView(source, R.id.button_remove, "method 'onClickView'");
        viewRemove = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_delete, "method 'onClickView'");
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    @Override
    @CallSuper public void unbind() {
        FileListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.unclickMenu = null;
        target.clickMenu = null;
    target.mRlProgress = null;
target.progressView = null;
target.totalCount = null;
target.addNum = null;
target.progressText = null;
target.btnStop = null;
        target.selectAll = null;
        target.selectLayout = null;
        target.mRlEmpty = null;
        target.mRecyclerView = null;

        // Each listener is removed before its reference is dropped.
        viewProgressStop.setOnClickListener(null);
        viewProgressStop = null;
        viewRemove.setOnClickListener(null);
        viewRemove = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
    }
}
