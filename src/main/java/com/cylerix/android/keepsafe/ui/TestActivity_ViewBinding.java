/*
 * Binds TestActivity's vg and vg_banner fields to views under the given source view and clears
 * them on unbind; findRequiredViewAsType fails when a view is missing or of another type, naming
 * the field in its message.
 */
package com.cylerix.android.keepsafe.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    target.vg = Utils.findRequiredViewAsType(source, R.id.vg, "field 'vg'", RelativeLayout.class);
    target.vg_banner = Utils.findRequiredViewAsType(source, R.id.vg_banner, "field 'vg_banner'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    // The target is nulled before the fields, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vg = null;
    target.vg_banner = null;
  }
}
