/*
 * Wires LockSettingActivity to its layout in ButterKnife style: the constructor finds each view in
 * source, stores it in the activity's fields and attaches listeners that forward to
 * onCheckedChanged or onViewClick. The views that carry listeners are also kept here, so unbind
 * can detach them and null every field; unbind may run only once.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.lock.widget.LockSettingLayout;

public class LockSettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; clearing it is what makes a second unbind
   * throw.
   */
  private LockSettingActivity target;

  private View viewSwitchFingerprint;

  private View viewSwitchHideTrail;

  private View viewResetLockPsw;

  private View viewSecretMail;

  @UiThread
  public LockSettingActivity_ViewBinding(final LockSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with the quoted description when the id is not
    // in source, so a layout missing any of these views fails at bind time.
    target.mLockSettingLayout = Utils.findRequiredViewAsType(source, R.id.layout_lock_setting, "field 'mLockSettingLayout'", LockSettingLayout.class);
    view = Utils.findRequiredView(source, R.id.switch_fingerprint, "field 'mSwitchFingerprint'");
    target.mSwitchFingerprint = Utils.castView(view, R.id.switch_fingerprint, "field 'mSwitchFingerprint'", CheckBox.class);
    viewSwitchFingerprint = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_hide_trail, "field 'mSwitchHideTrail'");
    target.mSwitchHideTrail = Utils.castView(view, R.id.switch_hide_trail, "field 'mSwitchHideTrail'", CheckBox.class);
    viewSwitchHideTrail = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    target.mTvEmailDesc = Utils.findRequiredViewAsType(source, R.id.tv_email_desc, "field 'mTvEmailDesc'", TextView.class);
    target.mIvEmailRed = Utils.findRequiredViewAsType(source, R.id.iv_email_red, "field 'mIvEmailRed'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_reset_lock_psw, "method 'onViewClick'");
    viewResetLockPsw = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the next main-thread
    // frame, so a double tap does not run onViewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ly_secret_mail, "method 'onViewClick'");
    viewSecretMail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LockSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLockSettingLayout = null;
    target.mSwitchFingerprint = null;
    target.mSwitchHideTrail = null;
    target.mTvEmailDesc = null;
    target.mIvEmailRed = null;

    ((CompoundButton) viewSwitchFingerprint).setOnCheckedChangeListener(null);
    viewSwitchFingerprint = null;
    ((CompoundButton) viewSwitchHideTrail).setOnCheckedChangeListener(null);
    viewSwitchHideTrail = null;
    viewResetLockPsw.setOnClickListener(null);
    viewResetLockPsw = null;
    viewSecretMail.setOnClickListener(null);
    viewSecretMail = null;
  }
}
