/*
 * Connects Necessary2Dialog's close and confirm buttons to its single onClick method, which tells
 * them apart by view id, and releases both buttons in unbind.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class Necessary2Dialog_ViewBinding implements Unbinder {
    private Necessary2Dialog target;
    private View btn_close;
    private View btn_permission_confirm;

    @UiThread
    public Necessary2Dialog_ViewBinding(Necessary2Dialog target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source,R.id.btn_close,"method 'onClick'");
        btn_close = view;
        // DebouncingOnClickListener ignores a click that arrives before the previous one's
        // re-enable step has run, which keeps a double tap from dismissing and notifying twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The same local is reused for the second button, and btn_permission_confirm keeps it for
        // unbind.
        view = Utils.findRequiredView(source,R.id.btn_permission_confirm,"method 'onClick'");
        btn_permission_confirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        Necessary2Dialog target = this.target;
        // Calling unbind twice throws because the first call cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            btn_close.setOnClickListener(null);
            btn_close = null;
            btn_permission_confirm.setOnClickListener(null);
            btn_permission_confirm = null;
        }
    }
}
