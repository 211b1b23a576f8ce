/*
 * Binds a MainFragment to its inflated layout in the style of ButterKnife generated code. The
 * constructor looks up each required view by resource ID, stores typed references into 31 of the
 * fragment's fields, and attaches a debouncing click listener to 23 views that all forward to the
 * fragment's single onClick(View). The binder keeps its own reference to every clickable view,
 * including the 15 that are never stored on the fragment, so unbind can later detach those
 * listeners. Binding must happen on the UI thread once the layout exists, and unbind may run only
 * once; a second call throws.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.skyunion.bonus.widget.BonusDashView;
import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.widget.HomeScanShieldView;

/**
 * Implements Unbinder so the owner can release every binding through a single unbind() call
 * without knowing which views were bound.
 */
public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first in unbind, so whether it is null tells unbind if the
   * bindings are still live.
   */
  private MainFragment target;
  
  /**
   * Each view field below keeps the exact view that received a click listener, so unbind can call
   * setOnClickListener(null) on it; these live on the binder and are separate from the fragment's
   * own fields.
   */
  private View viewLayoutSafeLevel;
  
  private View viewBtnTopNoAd;
  
  private View viewLayoutReject;
  
  private View viewImgLowPow;
  
  private View viewRlSecurity;
  
  private View viewRamAccelerate;
  
  private View viewLlClean;
  
  private View viewRlAppLock;
  
  private View viewLayoutNotificationManage;
  
  private View viewLlGameAccelerate;
  
  private View viewLlTemperature;
  
  private View viewTvMenu;
  
  private View viewLlWifi;
  
  private View viewLlPermission;
  
  private View viewLlFlowMonitoring;
  
  private View viewTvBattery;
  
  private View viewLayoutNotificationBattery;
  
  private View viewLayoutNotificationInformation;
  
  private View viewLayoutSafebox;
  
  private View viewLlAppManager;
  
  private View viewLayoutAutoTrash;
  
  private View viewLayoutAutoSafe;
  
  private View viewLlFullScan;
  
  /**
   * All lookups run eagerly. Any missing ID or wrong view type throws IllegalStateException from
   * ButterKnife's Utils at once, so a layout change that drops or retypes one of these IDs fails
   * at bind time rather than later as a null field. It must run on the UI thread because it
   * touches views and sets listeners.
   */
  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;
    // The quoted string is used only to build the error message that names the field when
    // R.id.day_num is absent or is not a TextView.
    target.mProtectedDays = Utils.findRequiredViewAsType(source, R.id.day_num, "field 'mProtectedDays'", TextView.class);
    target.mTvSecurity = Utils.findRequiredViewAsType(source, R.id.img_security, "field 'mTvSecurity'", ImageView.class);
    target.mIvSecurityTip = Utils.findRequiredViewAsType(source, R.id.iv_security_tip, "field 'mIvSecurityTip'", ImageView.class);
    target.mTvCleanRomAlert = Utils.findRequiredViewAsType(source, R.id.tv_clean_rom_alert, "field 'mTvCleanRomAlert'", TextView.class);
    target.mTvFlowDesc = Utils.findRequiredViewAsType(source, R.id.tv_flow_desc, "field 'mTvFlowDesc'", TextView.class);
    target.mSvContent = Utils.findRequiredViewAsType(source, R.id.sv_content, "field 'mSvContent'", NestedScrollView.class);
    target.tv_wifi_alert = Utils.findRequiredViewAsType(source, R.id.tv_wifi_alert, "field 'tv_wifi_alert'", TextView.class);
    target.tv_show_cpu = Utils.findRequiredViewAsType(source, R.id.tv_show_cpu, "field 'tv_show_cpu'", TextView.class);
    target.bonusDashView = Utils.findRequiredViewAsType(source, R.id.bonus_dash_view, "field 'bonusDashView'", BonusDashView.class);
    target.tv_show_battery = Utils.findRequiredViewAsType(source, R.id.tv_show_battery, "field 'tv_show_battery'", TextView.class);
    target.tv_show_notice = Utils.findRequiredViewAsType(source, R.id.tv_show_notice, "field 'tv_show_notice'", TextView.class);
    target.img_wifi_error = Utils.findRequiredViewAsType(source, R.id.img_wifi_error, "field 'img_wifi_error'", ImageView.class);
    // For views that need both a field and a click handler, the raw View is looked up once and
    // then cast separately, so the same instance is stored on the fragment and given the listener.
    View view = Utils.findRequiredView(source, R.id.layout_safe_level, "field 'llSafeLevel' and method 'onClick'");
    // castView checks the view against LinearLayout and throws IllegalStateException that names
    // the field on a mismatch, instead of a bare ClassCastException.
    target.llSafeLevel = Utils.castView(view, R.id.layout_safe_level, "field 'llSafeLevel'", LinearLayout.class);
    // Kept on the binder so unbind can still remove this listener after the fragment's field has
    // been nulled.
    this.viewLayoutSafeLevel = view;
    // With ButterKnife's DebouncingOnClickListener, a click on any debounced view disables all of
    // them until a re-enable posted to the main thread runs, so a rapid double tap reaches onClick
    // once. Every listener here calls the same onClick, so the fragment must tell the cases apart
    // by the view's ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The local view variable is reused for each clickable lookup; its previous value is already
    // saved in a binder field, so reassigning it loses nothing.
    view = Utils.findRequiredView(source, R.id.btn_top_no_ad, "field 'btnVip' and method 'onClick'");
    target.btnVip = Utils.castView(view, R.id.btn_top_no_ad, "field 'btnVip'", TextView.class);
    this.viewBtnTopNoAd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    target.mTvRamAlert = Utils.findRequiredViewAsType(source, R.id.tv_ram_alert, "field 'mTvRamAlert'", TextView.class);
    target.homeScanShieldView = Utils.findRequiredViewAsType(source, R.id.home_scan_shield_view, "field 'homeScanShieldView'", HomeScanShieldView.class);
    target.txv_super_battery = Utils.findRequiredViewAsType(source, R.id.txv_super_battery, "field 'txv_super_battery'", TextView.class);
    target.tvNewTag = Utils.findRequiredViewAsType(source, R.id.tv_new_tag, "field 'tvNewTag'", TextView.class);
    // Bound as a plain View with no type check, so any view class at R.id.fl_bg_shield is
    // accepted.
    target.shieldBg = Utils.findRequiredView(source, R.id.fl_bg_shield, "field 'shieldBg'");
    // This ID comes from a different generated R class than the other lookups, but it is still
    // searched for in the same source view, so it must exist in the layout actually inflated or
    // binding throws.
    target.backgroundView = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.bg, "field 'bg'");
    target.txv_reject_not_read = Utils.findRequiredViewAsType(source, R.id.txv_reject_not_read, "field 'txv_reject_not_read'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_reject, "field 'layout_reject' and method 'onClick'");
    target.layout_reject = Utils.castView(view, R.id.layout_reject, "field 'layout_reject'", LinearLayout.class);
    this.viewLayoutReject = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.img_low_pow, "field 'img_low_pow' and method 'onClick'");
    target.img_low_pow = Utils.castView(view, R.id.img_low_pow, "field 'img_low_pow'", TextView.class);
    this.viewImgLowPow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    target.vg_safe = Utils.findRequiredViewAsType(source, R.id.vg_safe, "field 'vg_safe'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_security, "field 'rl_security' and method 'onClick'");
    target.rl_security = Utils.castView(view, R.id.rl_security, "field 'rl_security'", RelativeLayout.class);
    this.viewRlSecurity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.ram_accelerate, "field 'rl_accelerate' and method 'onClick'");
    target.rl_accelerate = Utils.castView(view, R.id.ram_accelerate, "field 'rl_accelerate'", RelativeLayout.class);
    this.viewRamAccelerate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.ll_clean, "field 'rl_clean' and method 'onClick'");
    target.rl_clean = Utils.castView(view, R.id.ll_clean, "field 'rl_clean'", RelativeLayout.class);
    this.viewLlClean = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    // Field rl_cpu is bound to R.id.rl_app_lock, so the view the fragment reaches through rl_cpu
    // is the one with that ID.
    view = Utils.findRequiredView(source, R.id.rl_app_lock, "field 'rl_cpu' and method 'onClick'");
    target.rl_cpu = Utils.castView(view, R.id.rl_app_lock, "field 'rl_cpu'", RelativeLayout.class);
    this.viewRlAppLock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    target.llFunction = Utils.findRequiredViewAsType(source, R.id.ll_function, "field 'llFunction'", LinearLayout.class);
    // Click-only binding: no fragment field receives this view, so the binder's own field is the
    // only reference unbind can use to clear its listener.
    view = Utils.findRequiredView(source, R.id.layout_notification_manage, "method 'onClick'");
    this.viewLayoutNotificationManage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.ll_game_accelerate, "method 'onClick'");
    this.viewLlGameAccelerate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    // Uses the other R class again, with the same requirement as the background view above.
    view = Utils.findRequiredView(source, com.ikeepapps.android.novasecurity.R.id.ll_temperature, "method 'onClick'");
    this.viewLlTemperature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.tv_menu, "method 'onClick'");
    this.viewTvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.ll_wifi, "method 'onClick'");
    this.viewLlWifi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.ll_permission, "method 'onClick'");
    this.viewLlPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.ll_flow_monitoring, "method 'onClick'");
    this.viewLlFlowMonitoring = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.tv_battery, "method 'onClick'");
    this.viewTvBattery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.layout_notification_battery, "method 'onClick'");
    this.viewLayoutNotificationBattery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.layout_notification_information, "method 'onClick'");
    this.viewLayoutNotificationInformation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.layout_safebox, "method 'onClick'");
    this.viewLayoutSafebox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.ll_app_manager, "method 'onClick'");
    this.viewLlAppManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.layout_auto_trash, "method 'onClick'");
    this.viewLayoutAutoTrash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.layout_auto_safe, "method 'onClick'");
    this.viewLayoutAutoSafe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.ll_full_scan, "method 'onClick'");
    this.viewLlFullScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onClick(v);
          }
        });
  }
  
  /**
   * Clears in a fixed order: first the target reference, then every fragment field set in the
   * constructor, then each listener and the binder's view reference. Nulling the fragment fields
   * lets the fragment outlive its view without keeping the old views reachable through those
   * fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A repeated call finds null here, because this.target is nulled just below, and throws
    // instead of calling setOnClickListener on view fields that are already null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    this.target = null;
    // Exactly the 31 fields assigned in the constructor, in the same order; a field added there
    // must also be cleared here, or the fragment keeps a reference to the old view.
    target.mProtectedDays = null;
    target.mTvSecurity = null;
    target.mIvSecurityTip = null;
    target.mTvCleanRomAlert = null;
    target.mTvFlowDesc = null;
    target.mSvContent = null;
    target.tv_wifi_alert = null;
    target.tv_show_cpu = null;
    target.bonusDashView = null;
    target.tv_show_battery = null;
    target.tv_show_notice = null;
    target.img_wifi_error = null;
    target.llSafeLevel = null;
    target.tvLevel = null;
    target.toolbar = null;
    target.btnVip = null;
    target.mTvRamAlert = null;
    target.homeScanShieldView = null;
    target.txv_super_battery = null;
    target.tvNewTag = null;
    target.shieldBg = null;
    target.backgroundView = null;
    target.txv_reject_not_read = null;
    target.layout_reject = null;
    target.img_low_pow = null;
    target.vg_safe = null;
    target.rl_security = null;
    target.rl_accelerate = null;
    target.rl_clean = null;
    target.rl_cpu = null;
    target.llFunction = null;
    // Each listener is removed before its reference is dropped. The view holds the listener, and
    // the anonymous listener holds the captured target, so clearing it breaks the link back to the
    // fragment even if the view stays alive.
    this.viewLayoutSafeLevel.setOnClickListener(null);
    this.viewLayoutSafeLevel = null;
    this.viewBtnTopNoAd.setOnClickListener(null);
    this.viewBtnTopNoAd = null;
    this.viewLayoutReject.setOnClickListener(null);
    this.viewLayoutReject = null;
    this.viewImgLowPow.setOnClickListener(null);
    this.viewImgLowPow = null;
    this.viewRlSecurity.setOnClickListener(null);
    this.viewRlSecurity = null;
    this.viewRamAccelerate.setOnClickListener(null);
    this.viewRamAccelerate = null;
    this.viewLlClean.setOnClickListener(null);
    this.viewLlClean = null;
    this.viewRlAppLock.setOnClickListener(null);
    this.viewRlAppLock = null;
    this.viewLayoutNotificationManage.setOnClickListener(null);
    this.viewLayoutNotificationManage = null;
    this.viewLlGameAccelerate.setOnClickListener(null);
    this.viewLlGameAccelerate = null;
    this.viewLlTemperature.setOnClickListener(null);
    this.viewLlTemperature = null;
    this.viewTvMenu.setOnClickListener(null);
    this.viewTvMenu = null;
    this.viewLlWifi.setOnClickListener(null);
    this.viewLlWifi = null;
    this.viewLlPermission.setOnClickListener(null);
    this.viewLlPermission = null;
    this.viewLlFlowMonitoring.setOnClickListener(null);
    this.viewLlFlowMonitoring = null;
    this.viewTvBattery.setOnClickListener(null);
    this.viewTvBattery = null;
    this.viewLayoutNotificationBattery.setOnClickListener(null);
    this.viewLayoutNotificationBattery = null;
    this.viewLayoutNotificationInformation.setOnClickListener(null);
    this.viewLayoutNotificationInformation = null;
    this.viewLayoutSafebox.setOnClickListener(null);
    this.viewLayoutSafebox = null;
    this.viewLlAppManager.setOnClickListener(null);
    this.viewLlAppManager = null;
    this.viewLayoutAutoTrash.setOnClickListener(null);
    this.viewLayoutAutoTrash = null;
    this.viewLayoutAutoSafe.setOnClickListener(null);
    this.viewLayoutAutoSafe = null;
    // These 23 pairs match the 23 setOnClickListener calls in the constructor one for one; any new
    // click binding needs a matching pair here.
    this.viewLlFullScan.setOnClickListener(null);
    this.viewLlFullScan = null;
  }
}
