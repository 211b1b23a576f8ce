/*
 * Wires the four row views of FileListItemViewHolder from an inflated layout and clears them
 * again. The constructor looks up each view by id and fails if one is missing or has the wrong
 * type. unbind nulls the fields and may run only once; a second call throws IllegalStateException.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class FileListItemViewHolder_ViewBinding implements Unbinder {
  private FileListItemViewHolder target;

  @UiThread
  public FileListItemViewHolder_ViewBinding(FileListItemViewHolder target, View source) {
    this.target = target;

    target.ic_file = Utils.findRequiredViewAsType(source, R.id.ic_file, "field 'ic_file'", ImageView.class);
    target.iv_check = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'iv_check'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileListItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.ic_file = null;
    target.iv_check = null;
    target.tv_title = null;
    target.tv_desc = null;
  }
}
