/*
 * Connects TrashCleanResultADActivity's fields to views found by ID and wires its two click
 * handlers; unbind undoes both. The constructor keeps the two clickable views so unbind can detach
 * their listeners. unbind may succeed only once, because it clears target and then throws on a
 * later call.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class TrashCleanResultADActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which also serves as the check that bindings were not already cleared.
   */
  private TrashCleanResultADActivity target;

  private View appCleanMoreView;
  private View deleteView;

  /**
   * Each required lookup fails if the ID is missing from source or has another type. The quoted
   * text names the field or method in that failure.
   */
  @UiThread
  public TrashCleanResultADActivity_ViewBinding(TrashCleanResultADActivity target, View source) {
    this.target = target;

    target.mTvTrashSize = Utils.findRequiredViewAsType(source, R.id.tv_trash_size, "field 'mTvTrashSize'", TextView.class);
    target.mTvTrashSizeSuffix = Utils.findRequiredViewAsType(source, R.id.tv_trash_size_suffix, "field 'mTvTrashSizeSuffix'", TextView.class);
    target.mLayoutAppTrash = Utils.findRequiredView(source, R.id.layout_app_trash, "field 'mLayoutAppTrash'");
    target.mTvAppCleanTitle = Utils.findRequiredViewAsType(source, R.id.tv_app_clean_title, "field 'mTvAppCleanTitle'", TextView.class);
    target.mLayoutAppCleanList = Utils.findRequiredViewAsType(source, R.id.layout_app_clean_list, "field 'mLayoutAppCleanList'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_app_clean_more, "field 'mTvAppCleanMore' and method 'toAppManager'");
    target.mTvAppCleanMore = Utils.castView(view, R.id.tv_app_clean_more, "field 'mTvAppCleanMore'", TextView.class);
    appCleanMoreView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // processed, so rapid taps open app management once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toAppManager();
      }
    });
    target.mTvAppCleanSize = Utils.findRequiredViewAsType(source, R.id.tv_app_clean_size, "field 'mTvAppCleanSize'", TextView.class);
    target.mVgImageClean = Utils.findRequiredViewAsType(source, R.id.vgImageClean, "field 'mVgImageClean'", ViewGroup.class);
    target.layoutAd = Utils.findRequiredViewAsType(source, R.id.layout_ad, "field 'layoutAd'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_app_clean_delete, "field 'mTvDelete' and method 'deleteApkOrApp'");
    target.mTvDelete = Utils.castView(view, R.id.tv_app_clean_delete, "field 'mTvDelete'", TextView.class);
    deleteView = view;
    // Routes to deleteApkOrApp, which deletes selected APKs or opens app management depending on
    // appTrashShown.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteApkOrApp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TrashCleanResultADActivity target = this.target;
    // A second unbind throws instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTrashSize = null;
    target.mTvTrashSizeSuffix = null;
    target.mLayoutAppTrash = null;
    target.mTvAppCleanTitle = null;
    target.mLayoutAppCleanList = null;
    target.mTvAppCleanMore = null;
    target.mTvAppCleanSize = null;
    target.mVgImageClean = null;
    target.layoutAd = null;
    target.mTvDelete = null;

    // Clearing the listeners drops their references to the activity along with the view
    // references.
    appCleanMoreView.setOnClickListener(null);
    appCleanMoreView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
