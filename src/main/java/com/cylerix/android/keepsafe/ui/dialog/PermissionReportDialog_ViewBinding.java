/*
 * Binds PermissionReportDialog's two label views and two check boxes, and routes clicks on the
 * close icon and the continue button to onClickView, which tells them apart by id. All the ids
 * come from one resource class, the same one the dialog's switch compares against. unbind clears
 * the four fields and two listeners and may run only once.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ikeepapps.android.novasecurity.R;

public class PermissionReportDialog_ViewBinding implements Unbinder {
    private PermissionReportDialog target;

    private View viewClose;

    private View viewContinue;

    @UiThread
    public PermissionReportDialog_ViewBinding(final PermissionReportDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent from the inflated layout or the view has the
        // wrong type, so a layout that drops one of these views fails as soon as the dialog binds.
        target.tvBg = Utils.findRequiredViewAsType(source, R.id.tvBackground, "field 'tvBg'", TextView.class);
        target.checkBg = Utils.findRequiredViewAsType(source, R.id.cbBackground, "field 'checkBg'", CheckBox.class);
        target.tvUsage = Utils.findRequiredViewAsType(source, R.id.tvUsage, "field 'tvUsage'", TextView.class);
        target.checkUsage = Utils.findRequiredViewAsType(source, R.id.cbUsage, "field 'checkUsage'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClickView'");
        viewClose = view;
        // Debouncing drops a rapid second tap, so one double tap does not reach the listener
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnContinue, "method 'onClickView'");
        viewContinue = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PermissionReportDialog target = this.target;
        // A second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBg = null;
        target.checkBg = null;
        target.tvUsage = null;
        target.checkUsage = null;
        // Detaching the listeners leaves the views with no reference to the dialog.
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewContinue.setOnClickListener(null);
        viewContinue = null;
    }
}
