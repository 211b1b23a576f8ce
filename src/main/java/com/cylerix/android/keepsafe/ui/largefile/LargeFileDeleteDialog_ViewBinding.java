/*
 * Binds LargeFileDeleteDialog's views to its fields by id and sends clicks on the cancel button to
 * its onClick through ButterKnife's debouncing listener. unbind clears every bound field and the
 * click listener, and it may run only once per binding.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.widget.AppSpecialDeleteProgressView;
import com.cylerix.android.safebox.R;

public class LargeFileDeleteDialog_ViewBinding implements Unbinder {
  private LargeFileDeleteDialog target;

  private View viewBtnCancel;

  @UiThread
  public LargeFileDeleteDialog_ViewBinding(final LargeFileDeleteDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if a view with the id is missing or has another type, so the
    // layout must contain all five views.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", AppSpecialDeleteProgressView.class);
    target.tvDeleteNum = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.delete_num, "field 'tvDeleteNum'", TextView.class);
    target.tvTotalNum = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.total_num, "field 'tvTotalNum'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, com.android.skyunion.bonus.R.id.btn_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, com.android.skyunion.bonus.R.id.btn_cancel, "field 'tvCancel'", TextView.class);
    // Kept so unbind can remove the click listener from this view.
    viewBtnCancel = view;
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
    LargeFileDeleteDialog target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tvDeleteNum = null;
    target.tvTotalNum = null;
    target.tvDesc = null;
    target.tvCancel = null;

    // Clearing the listener drops the view's hold on the dialog through the click callback.
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
