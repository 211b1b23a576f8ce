/*
 * Connects CommonRemindDialog's two buttons, content text and checkbox to the inflated layout, and
 * sends both button clicks through debounced listeners to the dialog's onClick. No listener is put
 * on the checkbox here, because the dialog installs its own. unbind nulls the fields, detaches the
 * button listeners and throws if it is called twice.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class CommonRemindDialog_ViewBinding implements Unbinder {
  private CommonRemindDialog target;

  private View confirmView;
  private View cancelView;

  @UiThread
  public CommonRemindDialog_ViewBinding(final CommonRemindDialog target, View source) {
    this.target = target;

    // The button is first fetched as a plain View because it also needs a click listener. castView
    // then checks that it is a Button, and the message names both the field and the method.
    View view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancle' and method 'onClick'");
    target.mBtnCancle = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancle'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.dialog_content, "field 'mTxtContent'", TextView.class);
    // Throws if cb_remind is missing or is not a CheckBox, so the layout must contain it.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.cb_remind, "field 'checkBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonRemindDialog target = this.target;
    // Guards against a second unbind, which would otherwise call through already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnConfirm = null;
    target.mBtnCancle = null;
    target.mTxtContent = null;
    target.checkBox = null;

    // Detaches both listeners so they no longer keep the dialog alive.
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
