/*
 * Wires an AppManageFragment to its inflated layout. The constructor looks up each required view
 * by id and stores it in a fragment field. It also attaches debounced click listeners that send
 * taps on the choose-all icon and the uninstall button to the fragment's chooseAll and
 * onUninstallClick. unbind reverses this by clearing the fragment fields and detaching both
 * listeners. It can run only once per binding, because a second call finds the fragment reference
 * already null and throws.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ikeepapps.android.novasecurity.R;

public class AppManageFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards; that null is how a repeated unbind is detected.
   */
  private AppManageFragment fragment;

  /**
   * Kept only so unbind can remove the click listener from the choose-all icon.
   */
  private View chooseAllView;

  private View uninstallView;

  @UiThread
  public AppManageFragment_ViewBinding(final AppManageFragment fragment, View source) {
    this.fragment = fragment;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    fragment.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
    fragment.mTvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mTvSize'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler, so the same view is cast into
    // mIvChooseAll and remembered in chooseAllView.
    view = Utils.findRequiredView(source, R.id.iv_choose_all, "field 'mIvChooseAll' and method 'chooseAll'");
    fragment.mIvChooseAll = Utils.castView(view, R.id.iv_choose_all, "field 'mIvChooseAll'", ImageView.class);
    chooseAllView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap does not
    // call chooseAll twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.chooseAll();

      }
    });
    // The recycler view id comes from the base UI library's resources rather than the app's own R
    // class.
    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, com.android.skyunion.baseui.R.id.recycler_view,
        "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.btn_uninstall,
        "field 'mBtnUninstall' and method 'onUninstallClick'");
    fragment.mBtnUninstall = Utils.castView(view, com.cylerix.android.keepsafe.R.id.btn_uninstall,
        "field 'mBtnUninstall'", Button.class);
    uninstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onUninstallClick();

      }
    });
    // These three layouts are bound as plain View with no type check, so any View subclass at
    // those ids is accepted.
    fragment.mLayoutContent = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.layout_content,
        "field 'mLayoutContent'");
    fragment.mLayoutLoading = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.layout_loading,
        "field 'mLayoutLoading'");
    fragment.mLayoutEmpty = Utils.findRequiredView(source, com.cylerix.android.keepsafe.R.id.layout_empty,
        "field 'mLayoutEmpty'");
    fragment.layoutAd = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.layout_ad,
        "field 'layoutAd'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppManageFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");

    this.fragment = null;

    fragment.mTvCount = null;
    fragment.mTvSize = null;
    fragment.mIvChooseAll = null;
    fragment.mRecyclerView = null;
    fragment.mBtnUninstall = null;
    fragment.mLayoutContent = null;
    fragment.mLayoutLoading = null;
    fragment.mLayoutEmpty = null;
    fragment.layoutAd = null;

    // Listeners are removed before the view references are dropped, so a late click cannot reach
    // the fragment after unbind.
    chooseAllView.setOnClickListener(null);
    chooseAllView = null;

    uninstallView.setOnClickListener(null);
    uninstallView = null;

  }
}
