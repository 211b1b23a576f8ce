/*
 * Connects InterruptGalleryDialog's description text to the layout and sends cancel and confirm
 * clicks through debounced listeners to its onClick. unbind clears the field and both listeners,
 * and throws if the bindings were already cleared.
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

public class InterruptGalleryDialog_ViewBinding implements Unbinder {
  private InterruptGalleryDialog target;

  private View cancelView;
  private View confirmView;

  @UiThread
  public InterruptGalleryDialog_ViewBinding(final InterruptGalleryDialog target, View source) {
    this.target = target;

    // Required because initData writes text to this view.
    target.content = Utils.findRequiredViewAsType(source, R.id.dialog_title_desc, "field 'content'", TextView.class);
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
    InterruptGalleryDialog target = this.target;
    // A repeated unbind throws here instead of touching the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;

    // Removing the listeners stops the captured dialog from being kept alive.
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
