/*
 * Connects an InterruptSafeDialog to its inflated layout. The constructor looks up the description
 * text view and stores it in the dialog's content field. It also finds the cancel and confirm
 * buttons and sends both of their clicks to the dialog's onClick through ButterKnife's debouncing
 * listener. unbind undoes this once, clearing the field and detaching both listeners.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class InterruptSafeDialog_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and that null is how a repeated unbind is detected.
   */
  private InterruptSafeDialog target;

  private View viewCancel;

  private View viewConfirm;

  @UiThread
  public InterruptSafeDialog_ViewBinding(InterruptSafeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming "field 'content'" if the layout
    // lacks this id or the view is not a TextView.
    target.content = Utils.findRequiredViewAsType(source, R.id.dialog_title_desc, "field 'content'", TextView.class);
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
    InterruptSafeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
