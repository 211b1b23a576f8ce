/*
 * Wires PreviewMediaActivity to its layout in the Butter Knife style. The constructor looks up
 * each view by id under source and assigns the activity's fields. For the six clickable ids it
 * attaches a DebouncingOnClickListener that forwards the tap to viewClick. Each clicked view is
 * kept in its own field, so unbind can detach the listeners, null the activity's fields and
 * release the target.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;
import com.zhihu.matisse.internal.ui.widget.PreviewViewPager;

public class PreviewMediaActivity_ViewBinding implements Unbinder {
  private PreviewMediaActivity target;

  private View backView;

  private View cancelView;

  private View moreView;

  private View sendView;

  private View removeView;

  private View deleteView;

  /**
   * Utils.findRequiredView and findRequiredViewAsType throw when an id is missing from source; the
   * quoted text names the field or method in that error.
   */
  @UiThread
  public PreviewMediaActivity_ViewBinding(final PreviewMediaActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", PreviewViewPager.class);
    target.topShadow = Utils.findRequiredViewAsType(source, R.id.preview_media_top_shadow, "field 'topShadow'", ImageView.class);
    // A single lookup serves both the field and the click listener.
    view = Utils.findRequiredView(source, R.id.button_back, "field 'btnBack' and method 'viewClick'");
    target.btnBack = Utils.castView(view, R.id.button_back, "field 'btnBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'cancelEdit' and method 'viewClick'");
    target.cancelEdit = Utils.castView(view, R.id.button_cancel, "field 'cancelEdit'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_more, "field 'btnMore' and method 'viewClick'");
    target.btnMore = Utils.castView(view, R.id.button_more, "field 'btnMore'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClick(v);
      }
    });
    target.menuBottom = Utils.findRequiredViewAsType(source, R.id.menu_bottom, "field 'menuBottom'", LinearLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loading'", RelativeLayout.class);
    // Send, remove and delete have no activity field; the view is kept only so unbind can detach
    // its listener.
    view = Utils.findRequiredView(source, R.id.send, "method 'viewClick'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.remove, "method 'viewClick'");
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'viewClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewMediaActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.topShadow = null;
    target.btnBack = null;
    target.cancelEdit = null;
    target.btnMore = null;
    target.menuBottom = null;
    target.loading = null;

    // Listeners are removed so the views no longer point back at the activity.
    backView.setOnClickListener(null);
    backView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    removeView.setOnClickListener(null);
    removeView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
