/*
 * Connects the fourteen views of ItemImageFolderHolder to its fields and releases them. The
 * constructor finds each view by id in the inflated row. It fails at once if a view is absent or
 * not of the declared class, so the layout and this list must stay in step. unbind sets every
 * field back to null and may run only once; a second call throws IllegalStateException.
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

public class ItemImageFolderHolder_ViewBinding implements Unbinder {
  private ItemImageFolderHolder target;

  @UiThread
  public ItemImageFolderHolder_ViewBinding(ItemImageFolderHolder target, View source) {
    this.target = target;

    // The quoted field name is used in the error message when the lookup fails.
    target.mFolderName = Utils.findRequiredViewAsType(source, R.id.tv_folder_name, "field 'mFolderName'", TextView.class);
    target.mImageCount = Utils.findRequiredViewAsType(source, R.id.tv_img_count, "field 'mImageCount'", TextView.class);
    target.img_1 = Utils.findRequiredViewAsType(source, R.id.img_1, "field 'img_1'", ImageView.class);
    target.img_2 = Utils.findRequiredViewAsType(source, R.id.img_2, "field 'img_2'", ImageView.class);
    target.img_3 = Utils.findRequiredViewAsType(source, R.id.img_3, "field 'img_3'", ImageView.class);
    // The overlay views are bound under field names that differ from their ids, for example
    // item_shade1 into shade1 and item_video_time1 into t1.
    target.shade1 = Utils.findRequiredViewAsType(source, R.id.item_shade1, "field 'shade1'", ImageView.class);
    target.shade2 = Utils.findRequiredViewAsType(source, R.id.item_shade2, "field 'shade2'", ImageView.class);
    target.shade3 = Utils.findRequiredViewAsType(source, R.id.item_shade3, "field 'shade3'", ImageView.class);
    target.videoIcon1 = Utils.findRequiredViewAsType(source, R.id.item_video_icon1, "field 'videoIcon1'", ImageView.class);
    target.videoIcon2 = Utils.findRequiredViewAsType(source, R.id.item_video_icon2, "field 'videoIcon2'", ImageView.class);
    target.videoIcon3 = Utils.findRequiredViewAsType(source, R.id.item_video_icon3, "field 'videoIcon3'", ImageView.class);
    target.t1 = Utils.findRequiredViewAsType(source, R.id.item_video_time1, "field 't1'", TextView.class);
    target.t2 = Utils.findRequiredViewAsType(source, R.id.item_video_time2, "field 't2'", TextView.class);
    target.t3 = Utils.findRequiredViewAsType(source, R.id.item_video_time3, "field 't3'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemImageFolderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a repeated unbind fails at the check instead of
    // clearing a holder twice.
    this.target = null;

    target.mFolderName = null;
    target.mImageCount = null;
    target.img_1 = null;
    target.img_2 = null;
    target.img_3 = null;
    target.shade1 = null;
    target.shade2 = null;
    target.shade3 = null;
    target.videoIcon1 = null;
    target.videoIcon2 = null;
    target.videoIcon3 = null;
    target.t1 = null;
    target.t2 = null;
    target.t3 = null;
  }
}
