/*
 * Binds DeleteFileConfirmDialog's two title views and routes both button clicks to its single
 * onClick, which tells them apart by view id. unbind reverses every step and may run only once.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class DeleteFileConfirmDialog_ViewBinding implements Unbinder {
    private DeleteFileConfirmDialog target;

    private View viewConfirm;

    private View viewCancel;

    @UiThread
    public DeleteFileConfirmDialog_ViewBinding(final DeleteFileConfirmDialog target, View source) {
        this.target = target;

        View view;
        // Both title lookups throw if the view is missing or is not a TextView.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'tvTitle'", TextView.class);
        target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title_desc, "field 'tvSubTitle'", TextView.class);
        // The button ids come from the bonus resource class, the same one the dialog's switch
        // compares against. An id that matched neither case would fall through to the default
        // branch and only dismiss.
        view = Utils.findRequiredView(source, com.android.skyunion.bonus.R.id.btn_confirm, "method 'onClick'");
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed along so onClick can read its id.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.android.skyunion.bonus.R.id.btn_cancel, "method 'onClick'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeleteFileConfirmDialog target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvSubTitle = null;
        // Detaching the listeners drops the anonymous classes' reference to the dialog.
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
