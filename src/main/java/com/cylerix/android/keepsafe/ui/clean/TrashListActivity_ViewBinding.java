/*
 * Binds the views of a TrashListActivity layout to the activity's fields and later releases them,
 * following Butter Knife's Unbinder contract. The constructor looks up each view by id in the
 * source view and stores it on the target. It also gives the layout_func view a debounced click
 * listener that forwards to the activity's onClick. The binding keeps its own references to the
 * target and to that clicked view so that unbind can null every field it set and detach the
 * listener. Build one binding per inflated layout on the UI thread, and call unbind once, since a
 * second call throws.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.widget.CommonNativeBannerAdView;

public class TrashListActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private TrashListActivity target;

  /**
   * Kept apart from target.mLayoutFunc because unbind nulls the activity's field before it removes
   * the listener, so it needs this reference to do that.
   */
  private View layoutFuncView;

  /**
   * Every lookup here is required. findRequiredViewAsType throws if an id is absent from source or
   * the view is not of the given class, and the quoted text names the field in that error. A
   * layout missing any of these ids therefore fails at bind time rather than later with a null
   * field.
   */
  @UiThread
  public TrashListActivity_ViewBinding(TrashListActivity target, View source) {
    this.target = target;

    // Some ids below are taken from a different R class than the one imported here. The lookup
    // uses whatever id value that class holds, so the layout must contain a view with that id.
    target.trashSizeView = Utils.findRequiredViewAsType(source, R.id.trash_size, "field 'trashSizeView'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.tv_size, "field 'tvSize'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.tv_unit, "field 'tvUnit'", TextView.class);
    target.trashSizeType = Utils.findRequiredViewAsType(source, R.id.trash_size_type, "field 'trashSizeType'", TextView.class);
    target.trashDiscoverStr = Utils.findRequiredViewAsType(source, R.id.trash_discover_str, "field 'trashDiscoverStr'", TextView.class);
    target.tvChooseSize = Utils.findRequiredViewAsType(source, R.id.trash_choose_size, "field 'tvChooseSize'", TextView.class);
    target.lyTrashSize = Utils.findRequiredViewAsType(source, R.id.trash_size_layout, "field 'lyTrashSize'", ViewGroup.class);
    target.mScanPath = Utils.findRequiredViewAsType(source, R.id.tv_scan_path, "field 'mScanPath'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvPermissionHint = Utils.findRequiredViewAsType(source, R.id.permission_hint, "field 'tvPermissionHint'", TextView.class);
    target.lyTopHead = Utils.findRequiredViewAsType(source, R.id.top_head, "field 'lyTopHead'", ViewGroup.class);
    target.mItemRam = Utils.findRequiredViewAsType(source, R.id.ram_item_rl, "field 'mItemRam'", RelativeLayout.class);
    target.funcButton = Utils.findRequiredViewAsType(source, R.id.func_button, "field 'funcButton'", TextView.class);
    View view;
    // Plain findRequiredView is used because mLayoutFunc is held as a View. The text mentions both
    // the field and onClick because this one view serves both.
    view = Utils.findRequiredView(source, R.id.layout_func, "field 'mLayoutFunc' and method 'onClick'");
    target.mLayoutFunc = view;
    layoutFuncView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has already passed
    // on, so rapid taps reach the activity's onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // This is the constructor parameter captured by the anonymous class, not this.target. The
        // listener would keep calling the activity after unbind clears the field, which is why
        // unbind removes the listener itself.
        target.onClick(clicked);
      }
    });
    target.mTvFuncLoading = Utils.findRequiredViewAsType(source, R.id.tv_func_loading, "field 'mTvFuncLoading'", TextView.class);
    target.permissionIcon = Utils.findRequiredViewAsType(source, R.id.permission_icon, "field 'permissionIcon'", ImageView.class);
    target.permissionDesc = Utils.findRequiredViewAsType(source, R.id.permission_desc, "field 'permissionDesc'", TextView.class);
    target.trashRecyclerView = Utils.findRequiredViewAsType(source, R.id.trash_recyclerview, "field 'trashRecyclerView'", RecyclerView.class);
    target.lyScanItemList = Utils.findRequiredViewAsType(source, R.id.scan_item_list, "field 'lyScanItemList'", ViewGroup.class);
    target.mScanCacheLoading = Utils.findRequiredViewAsType(source, R.id.cache_sacn, "field 'mScanCacheLoading'", ProgressBar.class);
    target.mScanUninstallLoading = Utils.findRequiredViewAsType(source, R.id.uninstall_sacn, "field 'mScanUninstallLoading'", ProgressBar.class);
    target.mScanAdLoading = Utils.findRequiredViewAsType(source, R.id.ad_sacn, "field 'mScanAdLoading'", ProgressBar.class);
    target.mScanApkLoading = Utils.findRequiredViewAsType(source, R.id.apk_sacn, "field 'mScanApkLoading'", ProgressBar.class);
    target.mScanRamLoading = Utils.findRequiredViewAsType(source, R.id.ram_sacn, "field 'mScanRamLoading'", ProgressBar.class);
    target.mScanCacheCompleted = Utils.findRequiredViewAsType(source, R.id.cache_choose, "field 'mScanCacheCompleted'", ImageView.class);
    target.mScanUninstallCompleted = Utils.findRequiredViewAsType(source, R.id.uninstall_choose, "field 'mScanUninstallCompleted'", ImageView.class);
    target.mScanAdCompleted = Utils.findRequiredViewAsType(source, R.id.ad_choose, "field 'mScanAdCompleted'", ImageView.class);
    target.mScanApkCompleted = Utils.findRequiredViewAsType(source, R.id.apk_choose, "field 'mScanApkCompleted'", ImageView.class);
    target.mScanRamCompleted = Utils.findRequiredViewAsType(source, R.id.ram_choose, "field 'mScanRamCompleted'", ImageView.class);
    target.mTvChooseSizeFloat = Utils.findRequiredViewAsType(source, R.id.trash_choose_size_float, "field 'mTvChooseSizeFloat'", TextView.class);
    target.mScanLargeFilesLoading = Utils.findRequiredViewAsType(source, R.id.large_files_sacn, "field 'mScanLargeFilesLoading'", ProgressBar.class);
    target.mScanLargeFilesCompleted = Utils.findRequiredViewAsType(source, R.id.large_files_choose, "field 'mScanLargeFilesCompleted'", ImageView.class);
    target.mLayoutMain = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.layout_main, "field 'mLayoutMain'", ViewGroup.class);
    // Bound without a type check, like scanBg below, because these fields need no more than View.
    target.mLayoutTopInfo = Utils.findRequiredView(source, R.id.layout_top_info, "field 'mLayoutTopInfo'");
    target.commonNativeBannerAdView = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.common_native_banner_view, "field 'commonNativeBannerAdView'", CommonNativeBannerAdView.class);
    target.scanBg = Utils.findRequiredView(source, R.id.rl_scan_bg, "field 'scanBg'");
    target.ivScan = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.iv_scan, "field 'ivScan'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local so this.target can be cleared before the fields are nulled. A second call
    // then finds null and throws instead of quietly doing nothing.
    TrashListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the fields the constructor set, in the same order, so the activity holds no
    // view references after unbinding.
    target.trashSizeView = null;
    target.tvSize = null;
    target.tvUnit = null;
    target.trashSizeType = null;
    target.trashDiscoverStr = null;
    target.tvChooseSize = null;
    target.lyTrashSize = null;
    target.mScanPath = null;
    target.tvTip = null;
    target.tvPermissionHint = null;
    target.lyTopHead = null;
    target.mItemRam = null;
    target.funcButton = null;
    target.mLayoutFunc = null;
    target.mTvFuncLoading = null;
    target.permissionIcon = null;
    target.permissionDesc = null;
    target.trashRecyclerView = null;
    target.lyScanItemList = null;
    target.mScanCacheLoading = null;
    target.mScanUninstallLoading = null;
    target.mScanAdLoading = null;
    target.mScanApkLoading = null;
    target.mScanRamLoading = null;
    target.mScanCacheCompleted = null;
    target.mScanUninstallCompleted = null;
    target.mScanAdCompleted = null;
    target.mScanApkCompleted = null;
    target.mScanRamCompleted = null;
    target.mTvChooseSizeFloat = null;
    target.mScanLargeFilesLoading = null;
    target.mScanLargeFilesCompleted = null;
    target.mLayoutMain = null;
    target.mLayoutTopInfo = null;
    target.commonNativeBannerAdView = null;
    target.scanBg = null;
    target.ivScan = null;

    // Detaches the debounced listener, which still reaches the activity through its captured
    // target, and then drops this binding's reference to the view.
    layoutFuncView.setOnClickListener(null);
    layoutFuncView = null;
  }
}
