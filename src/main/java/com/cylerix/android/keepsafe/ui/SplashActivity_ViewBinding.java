package com.cylerix.android.keepsafe.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

/**
 * Binds the splash title, description and the consent view stub.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mTvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'mTvAppName'", TextView.class);
    target.mTvSplashDesc = Utils.findRequiredViewAsType(source, R.id.tv_splash_desc, "field 'mTvSplashDesc'", TextView.class);
    target.mPrivacyPolicyViewStub = Utils.findRequiredViewAsType(source, R.id.privacy_policy_view_stub, "field 'mPrivacyPolicyViewStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAppName = null;
    target.mTvSplashDesc = null;
    target.mPrivacyPolicyViewStub = null;
  }
}
