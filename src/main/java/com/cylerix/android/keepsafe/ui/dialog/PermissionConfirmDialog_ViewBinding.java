/*
 * Binds PermissionConfirmDialog's confirm button both as the mConfirmBtn field and as a click
 * source, and binds its close button as a click source only. Both clicks go to onClick. unbind
 * clears the field and both listeners, and throws if it is called twice.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.skyunion.bonus.R;

public class PermissionConfirmDialog_ViewBinding implements Unbinder {
    private PermissionConfirmDialog target;

    private View viewConfirm;

    private View viewClose;

    @UiThread
    public PermissionConfirmDialog_ViewBinding(final PermissionConfirmDialog target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click handler, so the description names both
        // for the error message.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mConfirmBtn' and method 'onClick'");
        // castView throws if the view found is not a Button.
        target.mConfirmBtn = Utils.castView(view, R.id.btn_confirm, "field 'mConfirmBtn'", Button.class);
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The close id comes from a different resource class than the confirm id, matching the
        // dialog's own click annotation.
        view = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.btn_close, "method 'onClick'");
        viewClose = view;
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
        PermissionConfirmDialog target = this.target;
        // A second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mConfirmBtn = null;
        // The listeners are removed before the references are dropped, so the views stop pointing
        // at the dialog.
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
