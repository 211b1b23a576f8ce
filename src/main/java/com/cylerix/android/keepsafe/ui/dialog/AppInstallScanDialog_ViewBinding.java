/*
 * Connects AppInstallScanDialog to its inflated layout with Butter Knife. The constructor looks up
 * the icon, name and spinner views and wires the scan, cancel and "don't remind" buttons to their
 * handlers; unbind undoes all of it. The constructor runs on the UI thread after the layout is
 * inflated, and unbind may run only once.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class AppInstallScanDialog_ViewBinding implements Unbinder {
    private AppInstallScanDialog target;

    /**
     * The button views are kept so unbind can detach their listeners.
     */
    private View viewClean;

    private View viewCancel;

    private View viewNoMore;

    @UiThread
    public AppInstallScanDialog_ViewBinding(final AppInstallScanDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the view tree or the view has another type.
        // The ids come from several packages' resource classes, but all of them must resolve in
        // this one layout.
        target.img_icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'img_icon'", ImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, com.cylerix.android.battery.R.id.tv_name, "field 'tv_name'", TextView.class);
        target.img_rotation = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.img_rotation, "field 'img_rotation'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_clean, "method 'onClean'");
        viewClean = view;
        // The debouncing listener drops a repeat click that arrives before clicks are re-enabled,
        // so fast taps do not run onClean twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClean();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onCancel'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_no_more, "method 'onNomore'");
        viewNoMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNomore();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AppInstallScanDialog target = this.target;
        // Calling unbind a second time throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img_icon = null;
        target.tv_name = null;
        target.img_rotation = null;
        // Removing the listeners and nulling the fields means the views no longer hold a reference
        // to the activity.
        viewClean.setOnClickListener(null);
        viewClean = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewNoMore.setOnClickListener(null);
        viewNoMore = null;
    }
}
