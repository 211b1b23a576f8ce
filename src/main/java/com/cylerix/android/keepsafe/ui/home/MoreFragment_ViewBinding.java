/*
 * Connects MoreFragment to its inflated layout with ButterKnife. The constructor looks up fourteen
 * views by id and stores them in the fragment's fields. It then finds fifteen clickable views and
 * gives each a debouncing listener that forwards to the fragment's single onClick switch. Every
 * lookup is required, so a missing id or wrong view type fails in the constructor with a message
 * that names the field or method. unbind reverses all of this: it clears the fragment's fields,
 * detaches every listener and drops its own references, and it may run only once.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class MoreFragment_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can clear the fragment's fields. unbind sets it to null, which also marks
   * the binding as used up.
   */
  private MoreFragment target;

  /**
   * The clickable views are kept so that unbind can remove their listeners; otherwise those
   * listeners, which capture the fragment, would stay reachable from the view tree.
   */
  private View viewAutoJunkFile;
  private View viewSafeDetection;
  private View viewHomeBall;
  private View viewPowerError;
  private View viewLanguage;
  private View viewFeedback;
  private View viewUpdate;
  private View viewShare;
  private View viewPolicy;
  private View viewSafeLevel;
  private View viewAbout;
  private View viewIgnore;
  private View viewPermission;
  private View viewSetting;
  private View viewSubscribers;

  /**
   * Must run on the main thread after the layout has been inflated, with source as the root that
   * contains every bound id.
   */
  @UiThread
  public MoreFragment_ViewBinding(final MoreFragment target, View source) {
    this.target = target;

    target.mTvPolicyAndService = Utils.findRequiredViewAsType(source, R.id.tv_policy_and_service, "field 'mTvPolicyAndService'", TextView.class);
    // findRequiredView is used where the field is a plain View, so no type check or cast is
    // needed.
    target.mLayoutMain = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.layout_more_main, "field 'mLayoutMain'");
    target.mIvUpdateRedDot = Utils.findRequiredViewAsType(source, R.id.iv_update_red_dot, "field 'mIvUpdateRedDot'", ImageView.class);
    target.mIvAboutRedDot = Utils.findRequiredViewAsType(source, R.id.iv_about_red_dot, "field 'mIvAboutRedDot'", ImageView.class);
    target.mCbPowerError = Utils.findRequiredViewAsType(source, R.id.cb_power_error, "field 'mCbPowerError'", CheckBox.class);
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
    target.img_vip = Utils.findRequiredViewAsType(source, R.id.img_vip, "field 'img_vip'", ImageView.class);
    target.txv_vip = Utils.findRequiredViewAsType(source, R.id.txv_vip, "field 'txv_vip'", TextView.class);
    target.tv_ignore_red = Utils.findRequiredViewAsType(source, R.id.tv_ignore_red, "field 'tv_ignore_red'", TextView.class);
    target.rlVip = Utils.findRequiredViewAsType(source, R.id.rl_vip, "field 'rlVip'", RelativeLayout.class);
    target.rlNotVip = Utils.findRequiredViewAsType(source, R.id.rl_not_vip, "field 'rlNotVip'", RelativeLayout.class);
    target.tvSafeLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvSafeLevel'", TextView.class);
    target.abTestViewA = Utils.findRequiredView(source, R.id.ll_ab_test_a, "field 'abTestViewA'");
    target.abTestViewB = Utils.findRequiredView(source, R.id.ll_ab_test_b, "field 'abTestViewB'");
    // The description names the bound method instead of a field, so a lookup failure here points
    // at onClick.
    viewAutoJunkFile = Utils.findRequiredView(source, R.id.layout_auto_junk_file, "method 'onClick'");
    // Each listener passes the clicked view to the one onClick, which tells the rows apart by id.
    // DebouncingOnClickListener drops clicks that arrive before the main thread has finished
    // handling the previous one.
    viewAutoJunkFile.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewSafeDetection = Utils.findRequiredView(source, R.id.layout_safe_detection, "method 'onClick'");
    viewSafeDetection.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewHomeBall = Utils.findRequiredView(source, R.id.layout_home_ball, "method 'onClick'");
    viewHomeBall.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewPowerError = Utils.findRequiredView(source, R.id.layout_power_error, "method 'onClick'");
    viewPowerError.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewLanguage = Utils.findRequiredView(source, R.id.tv_language, "method 'onClick'");
    viewLanguage.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewFeedback = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onClick'");
    viewFeedback.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewUpdate = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.layout_update, "method 'onClick'");
    viewUpdate.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewShare = Utils.findRequiredView(source, R.id.tv_share, "method 'onClick'");
    viewShare.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewPolicy = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.tv_policy, "method 'onClick'");
    viewPolicy.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewSafeLevel = Utils.findRequiredView(source, R.id.tv_safe_level, "method 'onClick'");
    viewSafeLevel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewAbout = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.layout_about, "method 'onClick'");
    viewAbout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewIgnore = Utils.findRequiredView(source, R.id.layout_ignore, "method 'onClick'");
    viewIgnore.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewPermission = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.tv_permission, "method 'onClick'");
    viewPermission.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    viewSetting = Utils.findRequiredView(source, R.id.tv_setting, "method 'onClick'");
    viewSetting.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The subscribe row is bound last, through the same forwarding listener as the others.
    viewSubscribers = Utils.findRequiredView(source, R.id.txv_subscribers, "method 'onClick'");
    viewSubscribers.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFragment target = this.target;
    // A second call throws instead of silently doing nothing, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are cleared, any MoreFragment code that touches them sees null.
    target.mTvPolicyAndService = null;
    target.mLayoutMain = null;
    target.mIvUpdateRedDot = null;
    target.mIvAboutRedDot = null;
    target.mCbPowerError = null;
    target.tvDay = null;
    target.img_vip = null;
    target.txv_vip = null;
    target.tv_ignore_red = null;
    target.rlVip = null;
    target.rlNotVip = null;
    target.tvSafeLevel = null;
    target.abTestViewA = null;
    target.abTestViewB = null;

    // Each listener is removed before its reference is dropped, because the view may outlive the
    // binding and its listener captures the fragment.
    viewAutoJunkFile.setOnClickListener(null);
    viewAutoJunkFile = null;
    viewSafeDetection.setOnClickListener(null);
    viewSafeDetection = null;
    viewHomeBall.setOnClickListener(null);
    viewHomeBall = null;
    viewPowerError.setOnClickListener(null);
    viewPowerError = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewPolicy.setOnClickListener(null);
    viewPolicy = null;
    viewSafeLevel.setOnClickListener(null);
    viewSafeLevel = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewIgnore.setOnClickListener(null);
    viewIgnore = null;
    viewPermission.setOnClickListener(null);
    viewPermission = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewSubscribers.setOnClickListener(null);
    viewSubscribers = null;
  }
}
