/*
 * Fills each view field of RecycleMediaActivity from the given root view, and clears those fields
 * again on unbind. findRequiredViewAsType fails with an exception naming the field when an id is
 * missing or the view has a different type, so the layout must hold all seven ids.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;
import com.google.android.material.tabs.TabLayout;

public class RecycleMediaActivity_ViewBinding implements Unbinder {
  private RecycleMediaActivity target;

  @UiThread
  public RecycleMediaActivity_ViewBinding(RecycleMediaActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", RelativeLayout.class);
    target.totalCount = Utils.findRequiredViewAsType(source, R.id.total_count, "field 'totalCount'", TextView.class);
    target.addNum = Utils.findRequiredViewAsType(source, R.id.complete_num, "field 'addNum'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.btnStop = Utils.findRequiredViewAsType(source, R.id.btn_progress_stop, "field 'btnStop'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    RecycleMediaActivity target = this.target;
    // The target is nulled on the first unbind, so a second call throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the views be released while the activity object is still
    // alive.
    target.tabLayout = null;
    target.viewPager = null;
    target.progressView = null;
    target.totalCount = null;
    target.addNum = null;
    target.progressText = null;
    target.btnStop = null;
  }
}
