/*
 * Butter Knife binding that looks up the required recycler view in the source view for
 * LockPermissionActivity and clears it again on unbind.
 */
package com.cylerix.android.keepsafe.lock.ui.permission;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class LockPermissionActivity_ViewBinding implements Unbinder {
  private LockPermissionActivity target;

  @UiThread
  public LockPermissionActivity_ViewBinding(LockPermissionActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockPermissionActivity target = this.target;
    // Unbinding twice throws, since the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
