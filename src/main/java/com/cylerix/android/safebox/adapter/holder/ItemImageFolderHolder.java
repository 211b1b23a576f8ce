/*
 * Binds a folder of media to a grid row that shows its name, its item count and up to three
 * preview thumbnails. bind first hides every shade, play icon and duration label. It then branches
 * on the item count: one, two, or three and more. In each branch it loads that many paths with
 * GlideUtils and hides the unused image slots. Video overlays are switched on for each filled slot
 * only when the first item's path is a video.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.data.model.Folder;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.skyunion.android.base.coustom.view.adapter.BaseHolder;
import com.skyunion.android.base.utils.GlideUtils;

/**
 * 视频/图片 文件夹 item
 */
public class ItemImageFolderHolder extends BaseHolder<Folder<Media>> {

    @BindView(R.id.tv_folder_name)
    TextView mFolderName;
    @BindView(R.id.tv_img_count)
    TextView mImageCount;
    @BindView(R.id.img_1)
    ImageView img_1;
    @BindView(R.id.img_2)
    ImageView img_2;
    @BindView(R.id.img_3)
    ImageView img_3;

    /**
     * These are per-slot overlays drawn for video items; slot n of each group pairs with img_n.
     */
    @BindView(R.id.item_shade1)
    ImageView shade1;
    @BindView(R.id.item_shade2)
    ImageView shade2;
    @BindView(R.id.item_shade3)
    ImageView shade3;

    @BindView(R.id.item_video_icon1)
    ImageView videoIcon1;
    @BindView(R.id.item_video_icon2)
    ImageView videoIcon2;
    @BindView(R.id.item_video_icon3)
    ImageView videoIcon3;

    @BindView(R.id.item_video_time1)
    TextView t1;
    @BindView(R.id.item_video_time2)
    TextView t2;
    @BindView(R.id.item_video_time3)
    TextView t3;

    public ItemImageFolderHolder(Context context) {
        super(context);
        butterknife.ButterKnife.bind(this);   // fills the @BindView fields from the inflated row

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_picture_folder;
    }

    @Override
    public void bind(Folder<Media> data) {
        if (data != null) {
            mFolderName.setText(data.getName());
            // The count is the size of the folder's whole media list, not the number of previews,
            // so a folder of 10 items shows 10 with three thumbnails.
            mImageCount.setText(String.valueOf(data.getDatas().size()));
            // All overlays start hidden on each bind, so a holder bound earlier to a video folder
            // does not keep them for an image folder.
            shade1.setVisibility(View.INVISIBLE);
            shade2.setVisibility(View.INVISIBLE);
            shade3.setVisibility(View.INVISIBLE);
            videoIcon1.setVisibility(View.INVISIBLE);
            videoIcon2.setVisibility(View.INVISIBLE);
            videoIcon3.setVisibility(View.INVISIBLE);
            t1.setVisibility(View.INVISIBLE);
            t2.setVisibility(View.INVISIBLE);
            t3.setVisibility(View.INVISIBLE);

            // Only img_2 and img_3 change visibility here. img_1 is loaded in every case and left
            // as the layout set it.
            if (data.getDatas().size() == 1) {
                GlideUtils.loadImage(data.getDatas().get(0).getPath(), img_1);
                img_2.setVisibility(View.INVISIBLE);
                img_3.setVisibility(View.INVISIBLE);
                if (MediaLoader.isVideoFile(data.getDatas().get(0).getPath())) {
                    shade1.setVisibility(View.VISIBLE);
                    videoIcon1.setVisibility(View.VISIBLE);
                    t1.setVisibility(View.VISIBLE);
                }
            } else if (data.getDatas().size() == 2) {
                GlideUtils.loadImage(data.getDatas().get(0).getPath(), img_1);
                GlideUtils.loadImage(data.getDatas().get(1).getPath(), img_2);
                img_2.setVisibility(View.VISIBLE);
                img_3.setVisibility(View.INVISIBLE);

                if (MediaLoader.isVideoFile(data.getDatas().get(0).getPath())) {
                    shade1.setVisibility(View.VISIBLE);
                    shade2.setVisibility(View.VISIBLE);
                    videoIcon1.setVisibility(View.VISIBLE);
                    videoIcon2.setVisibility(View.VISIBLE);
                    t1.setVisibility(View.VISIBLE);
                    t2.setVisibility(View.VISIBLE);
                }

            } else {
                GlideUtils.loadImage(data.getDatas().get(0).getPath(), img_1);
                GlideUtils.loadImage(data.getDatas().get(1).getPath(), img_2);
                GlideUtils.loadImage(data.getDatas().get(2).getPath(), img_3);
                img_2.setVisibility(View.VISIBLE);
                img_3.setVisibility(View.VISIBLE);

                // Only item 0's path is tested, yet all three slots get overlays.
                if (MediaLoader.isVideoFile(data.getDatas().get(0).getPath())) {
                    shade1.setVisibility(View.VISIBLE);
                    shade2.setVisibility(View.VISIBLE);
                    shade3.setVisibility(View.VISIBLE);
                    videoIcon1.setVisibility(View.VISIBLE);
                    videoIcon2.setVisibility(View.VISIBLE);
                    videoIcon3.setVisibility(View.VISIBLE);
                    t1.setVisibility(View.VISIBLE);
                    t2.setVisibility(View.VISIBLE);
                    t3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
