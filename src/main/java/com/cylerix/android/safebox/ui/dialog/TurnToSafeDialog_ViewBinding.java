/*
 * Routes the cancel and confirm buttons of TurnToSafeDialog's layout to its onClick through
 * ButterKnife's debouncing click listener, and binds no fields. unbind may run only once and
 * detaches both listeners.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class TurnToSafeDialog_ViewBinding implements Unbinder {
  private TurnToSafeDialog target;

  private View viewCancel;

  private View viewConfirm;

  @UiThread
  public TurnToSafeDialog_ViewBinding(TurnToSafeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if either button id is absent from the layout,
    // so both buttons must exist.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    viewConfirm = view;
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
    TurnToSafeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind throw.
    this.target = null;


    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
