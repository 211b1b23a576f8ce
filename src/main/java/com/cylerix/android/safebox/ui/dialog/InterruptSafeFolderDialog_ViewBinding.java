/*
 * Connects an InterruptSafeFolderDialog to its layout. The constructor fills the dialog's content
 * field with the description text view and sends cancel and confirm clicks to its onClick through
 * ButterKnife's debouncing listener. unbind may run only once; it nulls the field and detaches
 * both listeners, so the views stop holding the dialog.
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

public class InterruptSafeFolderDialog_ViewBinding implements Unbinder {
  private InterruptSafeFolderDialog target;

  private View viewCancel;

  private View viewConfirm;

  @UiThread
  public InterruptSafeFolderDialog_ViewBinding(InterruptSafeFolderDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming "field 'content'" if the id is missing or the view is
    // not a TextView.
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
    InterruptSafeFolderDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else means a second unbind hits the check above and throws.
    this.target = null;

    target.content = null;

    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
