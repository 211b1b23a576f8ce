/*
 * Binds one Media item to a cell of saved media: a Glide thumbnail, a checkbox that reflects its
 * selected flag and appears only in edit mode, and a play icon, shade and duration label for video
 * paths. The adapter switches edit mode through setUpEdit, which takes effect on the next bind.
 * editMode starts false, so the checkbox stays hidden until then.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.utils.GlideUtils;

public class SaveMediaViewHolder extends BaseHolder<Media> {

    @BindView(R.id.item_media)
    ImageView mediaImg;
    @BindView(R.id.item_video_icon)
    ImageView videoIcon;
    @BindView(R.id.item_video_time)
    TextView videoTime;
    @BindView(R.id.item_select_media)
    CheckBox selectIt;
    @BindView(R.id.item_shade)
    ImageView shade;

    private boolean editMode;

    public SaveMediaViewHolder(Context context) {
        super(context);
        butterknife.ButterKnife.bind(this);   // fills the @BindView fields from the inflated row
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_save_media;
    }

    @Override
    public void bind(Media data) {
        // Visibility is set in both branches because a holder may be bound again after the mode
        // changes.
        if (editMode) {
            selectIt.setVisibility(View.VISIBLE);
        } else {
            selectIt.setVisibility(View.GONE);
        }
        GlideUtils.loadImage(data.getPath(), mediaImg);
        // The type comes from the path via MediaLoader, not from the media's flags. A path
        // that is not a video hides the overlay.
        if (MediaLoader.isVideoFile(data.getPath())) {
            videoIcon.setVisibility(View.VISIBLE);
            videoTime.setVisibility(View.VISIBLE);
            shade.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.GONE);
            videoTime.setVisibility(View.GONE);
            shade.setVisibility(View.GONE);
        }
        if (data.selected) {
            selectIt.setChecked(true);
        } else {
            selectIt.setChecked(false);
        }

    }

    /**
     * Stores the flag only; rows already drawn keep their checkbox state until they are bound
     * again.
     */
    public void setUpEdit(boolean _editMode) {
        this.editMode = _editMode;
    }

}
