/*
 * Connects SafeEmailDialog's fields to views in its layout by id and wires the input listeners.
 * The constructor assigns each field, sends focus changes from both edit texts to the dialog's
 * onFocusChange, and sends debounced clicks from four views to its onClick. It keeps each
 * listened-to view so that unbind can null the dialog's fields and detach every listener. unbind
 * may run only once.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class SafeEmailDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind, which makes a second call fail.
   */
  private SafeEmailDialog target;

  private View newEmailView;

  private View identifyCodeView;

  private View countDownButtonView;

  private View deleteView;

  /**
   * Cancel and confirm have no field on the dialog; these references exist only so their click
   * listeners can be detached.
   */
  private View cancelView;

  private View confirmView;

  @UiThread
  public SafeEmailDialog_ViewBinding(final SafeEmailDialog target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted description when the id is missing or the type is
    // wrong, so the layout and the field declarations must agree.
    target.mOldEmail = Utils.findRequiredViewAsType(source, R.id.et_dialog_email_old_account, "field 'mOldEmail'", TextView.class);
    View view;
    // Both edit texts report to the dialog's single onFocusChange, which tells them apart by view
    // id.
    view = Utils.findRequiredView(source, R.id.et_dialog_email_account, "field 'mNewEmail' and method 'onFocusChange'");
    target.mNewEmail = Utils.castView(view, R.id.et_dialog_email_account, "field 'mNewEmail'", EditText.class);
    newEmailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(android.view.View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_change_save_email_identify, "field 'identifyCode' and method 'onFocusChange'");
    target.identifyCode = Utils.castView(view, R.id.et_change_save_email_identify, "field 'identifyCode'", EditText.class);
    identifyCodeView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(android.view.View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_get_save_email_identify, "field 'countDownButton' and method 'onClick'");
    target.countDownButton = Utils.castView(view, R.id.btn_get_save_email_identify, "field 'countDownButton'", TextView.class);
    countDownButtonView = view;
    // Debounced listeners ignore rapid repeat taps; all four clickable views reach the same
    // onClick, which switches on the id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View v) {
        target.onClick(v);
      }
    });
    target.mNewEmailLayout = Utils.findRequiredViewAsType(source, R.id.new_email_layout, "field 'mNewEmailLayout'", LinearLayout.class);
    target.mIdentifyCodeLayout = Utils.findRequiredViewAsType(source, R.id.identify_layout, "field 'mIdentifyCodeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.delete_dialog_email_account, "field 'mDel' and method 'onClick'");
    target.mDel = Utils.castView(view, R.id.delete_dialog_email_account, "field 'mDel'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View v) {
        target.onClick(v);
      }
    });
    target.mBtn = Utils.findRequiredViewAsType(source, R.id.btn_layout, "field 'mBtn'", LinearLayout.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.dialog_layout, "field 'mLinearLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_save_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_confirm, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SafeEmailDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is why the dialog's countdown handler checks countDownButton for null.
    target.mOldEmail = null;
    target.mNewEmail = null;
    target.identifyCode = null;
    target.countDownButton = null;
    target.mNewEmailLayout = null;
    target.mIdentifyCodeLayout = null;
    target.mDel = null;
    target.mBtn = null;
    target.mLinearLayout = null;

    // Detaching the listeners stops the views from calling back into the released dialog.
    newEmailView.setOnFocusChangeListener(null);
    newEmailView = null;
    identifyCodeView.setOnFocusChangeListener(null);
    identifyCodeView = null;
    countDownButtonView.setOnClickListener(null);
    countDownButtonView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
