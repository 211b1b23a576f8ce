/*
 * Binds TipDialog's message text view to its mContentView field and routes the confirm button's
 * clicks to its onClick. unbind clears both, and it may run only once.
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

public class TipDialog_ViewBinding implements Unbinder {
  private TipDialog target;

  private View viewConfirm;

  @UiThread
  public TipDialog_ViewBinding(TipDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming "field 'mContentView'" if the layout lacks this id or
    // the view is not a TextView.
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.dialog_content_text, "field 'mContentView'", TextView.class);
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
    TipDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.mContentView = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
