/*
 * Hooks InterruptFolderDialog's cancel and confirm buttons to its onClick through debounced
 * listeners. No fields are bound, so the views are kept only to detach the listeners in unbind.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class InterruptFolderDialog_ViewBinding implements Unbinder {
  private InterruptFolderDialog target;

  private View cancelView;
  private View confirmView;

  @UiThread
  public InterruptFolderDialog_ViewBinding(final InterruptFolderDialog target, View source) {
    this.target = target;

    // The error text names only the method, because no field receives this view.
    View view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    confirmView = view;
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
    // Throws on a second unbind. Otherwise it clears target before detaching the listeners.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
