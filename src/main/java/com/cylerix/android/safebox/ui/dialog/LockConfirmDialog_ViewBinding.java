/*
 * Wires LockConfirmDialog to its layout. The constructor fills content, mTvFileName and confirm,
 * and sends confirm and cancel clicks to onClick through ButterKnife's debouncing listener. unbind
 * may run only once; it nulls those three fields and detaches both listeners, so the views no
 * longer reference the dialog.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class LockConfirmDialog_ViewBinding implements Unbinder {
  private LockConfirmDialog target;

  private View viewConfirm;

  private View viewCancel;

  @UiThread
  public LockConfirmDialog_ViewBinding(LockConfirmDialog target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.dialog_title_desc, "field 'content'", TextView.class);
    target.mTvFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mTvFileName'", TextView.class);
    // The confirm view is both the bound field and a click source, so it is looked up once and
    // then cast. castView throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'confirm' and method 'onClick'");
    target.confirm = Utils.castView(view, R.id.btn_confirm, "field 'confirm'", Button.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    viewCancel = view;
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
    LockConfirmDialog target = this.target;
    // target was cleared by the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.mTvFileName = null;
    target.confirm = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
