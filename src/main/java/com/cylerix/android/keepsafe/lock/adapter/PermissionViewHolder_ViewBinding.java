/*
 * ButterKnife binding that looks up the four views of a PermissionViewHolder inside a source view,
 * assigns them to its fields, and sets them back to null on unbind.
 */
package com.cylerix.android.keepsafe.lock.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.R;

public class PermissionViewHolder_ViewBinding implements Unbinder {
  private PermissionViewHolder target;

  @UiThread
  public PermissionViewHolder_ViewBinding(PermissionViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // message names the field.
    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, com.skyunion.android.base.R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, com.ikeepapps.android.novasecurity.R.id.tv_content, "field 'tv_content'", TextView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionViewHolder target = this.target;
    // Unbinding works once only; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_left = null;
    target.tv_title = null;
    target.tv_content = null;
    target.iv_right = null;
  }
}
