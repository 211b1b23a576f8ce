/*
 * Binds one Media item to a selectable grid cell: a Glide thumbnail, a checkbox showing its
 * selected flag, and, for videos, a play icon, a shade and duration text. The duration is read
 * from the file's metadata through a single static MediaMetadataRetriever shared by all holders,
 * on the thread that calls bind. selectMode is true by default, decides whether the checkbox is
 * shown, and is read on each bind.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.data.model.Media;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.utils.GlideUtils;

public class MediaSelectorViewHolder extends BaseHolder<Media> {

    /**
     * One instance serves every holder; each readDuration call points it at a new file before
     * reading.
     */
    private static final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    @BindView(R.id.item_media)
    ImageView mediaImg;
    @BindView(R.id.item_video_icon)
    ImageView videoIcon;
    @BindView(R.id.item_video_time)
    TextView videoTime;
    @BindView(R.id.select_media)
    CheckBox selectIt;
    @BindView(R.id.item_shade)
    ImageView shade;

    private boolean selectMode = true;

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public MediaSelectorViewHolder(Context context) {
        super(context);
        butterknife.ButterKnife.bind(this);   // fills the @BindView fields from the inflated row
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_safebox_select_media;
    }

    @Override
    public void bind(Media data) {
        GlideUtils.loadImage(data.getPath(), mediaImg);
        if (data.isVideo()) {
            videoIcon.setVisibility(View.VISIBLE);
            videoTime.setVisibility(View.VISIBLE);
            videoTime.setText(readDuration(data.getPath()));
            shade.setVisibility(View.VISIBLE);
        }
        if (data.isImage()) {
            videoIcon.setVisibility(View.GONE);
            videoTime.setVisibility(View.GONE);
            shade.setVisibility(View.GONE);
        }
        selectIt.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (data.selected) {
            selectIt.setChecked(true);
        } else {
            selectIt.setChecked(false);
        }
    }

    /**
     * Turns the duration metadata, given in milliseconds, into mm:ss; for example, 125000 gives
     * 125 seconds, printed as 02:05. Missing metadata, or a RuntimeException such as one from an
     * unreadable path or an unparsable number, yields an empty string.
     */
    private static String readDuration(String path) {
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return "";
            }
            long seconds = Long.parseLong(millis) / 1000;
            return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return "";
        }
    }

}
