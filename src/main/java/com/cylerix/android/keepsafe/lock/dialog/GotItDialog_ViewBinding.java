/*
 * Binds GotItDialog's views: the constructor fills the content field and routes clicks on
 * btn_got_it to clickView. unbind reverses both, so the dialog and the button are no longer
 * referenced.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ikeepapps.android.novasecurity.R;

public class GotItDialog_ViewBinding implements Unbinder {
    private GotItDialog target;
    private View btn_got_it;

    @UiThread
    public GotItDialog_ViewBinding(GotItDialog target, View source) {
        this.target = target;
        target.content = Utils.findRequiredViewAsType(source, R.id.tv_content,"field 'content'", TextView.class);
        View view = Utils.findRequiredView(source,com.cylerix.android.keepsafe.R.id.btn_got_it,"method 'clickView'");
        btn_got_it = view;
        // DebouncingOnClickListener ignores a click that arrives before the main thread has run
        // the re-enable step posted after the previous one, so a double tap calls clickView once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        GotItDialog target = this.target;
        // A second unbind call finds target null and throws.
        if (target == null){
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.content = null;
            btn_got_it.setOnClickListener(null);
            btn_got_it = null;
        }
    }
}
