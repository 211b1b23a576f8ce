/*
 * Butter Knife style binder that copies three views from the unlock layout into fields of an
 * UnLockActivity and clears them again. The constructor does the lookups, and unbind undoes them.
 * An instance is usable once: a second unbind throws.
 */
package com.cylerix.android.keepsafe.lock.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class UnLockActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bindings are live. Nulling it in unbind is what marks them as cleared.
     */
    private UnLockActivity target;

    @UiThread
    public UnLockActivity_ViewBinding(UnLockActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type. The quoted
        // string only names the field in that error message.
        target.mRootBackground = Utils.findRequiredViewAsType(source, R.id.rl_unlock_background, "field 'mRootBackground'", RelativeLayout.class);
        target.mPortraitLayoutViewStub = Utils.findRequiredViewAsType(source, R.id.portrait_layout, "field 'mPortraitLayoutViewStub'", ViewStub.class);
        target.mLandscapeLayoutViewStub = Utils.findRequiredViewAsType(source, R.id.landscape_layout, "field 'mLandscapeLayoutViewStub'", ViewStub.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UnLockActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields are cleared, so a repeated call is rejected
        // by the check above.
        this.target = null;

        target.mRootBackground = null;
        target.mPortraitLayoutViewStub = null;
        target.mLandscapeLayoutViewStub = null;
    }
}
