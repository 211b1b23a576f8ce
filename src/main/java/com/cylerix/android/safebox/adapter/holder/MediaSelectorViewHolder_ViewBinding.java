/*
 * Fills the five view fields of MediaSelectorViewHolder from an inflated row and clears them
 * again. Each lookup by id throws if the view is missing or has another class. unbind nulls the
 * fields and throws IllegalStateException if called a second time.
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

public class MediaSelectorViewHolder_ViewBinding implements Unbinder {
  private MediaSelectorViewHolder target;

  @UiThread
  public MediaSelectorViewHolder_ViewBinding(MediaSelectorViewHolder target, View source) {
    this.target = target;

    target.mediaImg = Utils.findRequiredViewAsType(source, R.id.item_media, "field 'mediaImg'", ImageView.class);
    target.videoIcon = Utils.findRequiredViewAsType(source, R.id.item_video_icon, "field 'videoIcon'", ImageView.class);
    target.videoTime = Utils.findRequiredViewAsType(source, R.id.item_video_time, "field 'videoTime'", TextView.class);
    // The checkbox id here is select_media, unlike item_select_media in the save-media row, so
    // each holder has to be bound against its own layout.
    target.selectIt = Utils.findRequiredViewAsType(source, R.id.select_media, "field 'selectIt'", CheckBox.class);
    target.shade = Utils.findRequiredViewAsType(source, R.id.item_shade, "field 'shade'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaSelectorViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaImg = null;
    target.videoIcon = null;
    target.videoTime = null;
    target.selectIt = null;
    target.shade = null;
  }
}
