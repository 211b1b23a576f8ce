/*
 * Connects the five view fields of SaveMediaViewHolder to the views of its inflated row and
 * releases them. Every lookup requires the id to be present with the declared class and throws
 * otherwise. unbind is one-shot: it nulls the fields and throws IllegalStateException on a repeat
 * call.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class SaveMediaViewHolder_ViewBinding implements Unbinder {
  private SaveMediaViewHolder target;

  @UiThread
  public SaveMediaViewHolder_ViewBinding(SaveMediaViewHolder target, View source) {
    this.target = target;

    target.mediaImg = Utils.findRequiredViewAsType(source, R.id.item_media, "field 'mediaImg'", ImageView.class);
    target.videoIcon = Utils.findRequiredViewAsType(source, R.id.item_video_icon, "field 'videoIcon'", ImageView.class);
    target.videoTime = Utils.findRequiredViewAsType(source, R.id.item_video_time, "field 'videoTime'", TextView.class);
    // The checkbox comes from item_select_media, and the field name and the id differ, so renaming
    // either one means updating this line.
    target.selectIt = Utils.findRequiredViewAsType(source, R.id.item_select_media, "field 'selectIt'", CheckBox.class);
    target.shade = Utils.findRequiredViewAsType(source, R.id.item_shade, "field 'shade'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SaveMediaViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first is what makes the check above catch later calls.
    this.target = null;

    target.mediaImg = null;
    target.videoIcon = null;
    target.videoTime = null;
    target.selectIt = null;
    target.shade = null;
  }
}
