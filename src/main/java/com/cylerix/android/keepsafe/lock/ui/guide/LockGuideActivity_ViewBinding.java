/*
 * Butter Knife binding for LockGuideActivity: the constructor looks up the protect button and the
 * app list in the source view, writes them into the activity's fields and sends debounced button
 * clicks to onClick; unbind clears those fields and the click listener.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class LockGuideActivity_ViewBinding implements Unbinder {
  private LockGuideActivity target;

  private View viewProtect;

  @UiThread
  public LockGuideActivity_ViewBinding(final LockGuideActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.btn_protect_num, "field 'mBtnProtect' and method 'onClick'");
    target.mBtnProtect = Utils.castView(view, R.id.btn_protect_num, "field 'mBtnProtect'", TextView.class);
    viewProtect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockGuideActivity target = this.target;
    // A second unbind throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnProtect = null;
    target.recyclerView = null;

    viewProtect.setOnClickListener(null);
    viewProtect = null;
  }
}
