/*
 * Multi-type adapter for the safebox folder list, where rows are either folders or native ads. For
 * a folder row it shows the name and item count and previews up to three media paths in fixed
 * image slots. It also shows video overlays when the first media is a video file. Ad rows only
 * inflate their layout, because the binding switch does nothing for them.
 */
package com.cylerix.android.safebox.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.multi.MultipleItem;
import com.cylerix.android.safebox.data.model.Folder;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.skyunion.android.base.utils.GlideUtils;

import java.util.List;

public class SafeImgMultiAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {

    public SafeImgMultiAdapter(@Nullable List<MultipleItem> data) {
        super(data);
        // 1: 文件夹, 2: 原生广告
        addItemType(1, R.layout.item_picture_folder);
        addItemType(2, R.layout.item_safebox_native_ad);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, MultipleItem item) {

        // Only view type 1 is bound here, and ad rows fall through to the default case untouched.
        switch (holder.getItemViewType()) {
            case 1:
                // The folder is used as a raw type, which is why each element below is cast to
                // Media.
                Folder folder = item.getFolder();
                if (folder == null) {
                    return;
                }
                holder.setText(R.id.tv_folder_name, folder.getName());
                // The count is the full size of the data list, not the number of previews shown.
                holder.setText(R.id.tv_img_count, "" + folder.getDatas().size());

                // Every overlay is hidden first because rows are recycled. Without this reset, a
                // row that last showed a video folder would keep its shades on an image folder.
                holder.setVisible(R.id.item_shade1, false);
                holder.setVisible(R.id.item_shade2, false);
                holder.setVisible(R.id.item_shade3, false);
                holder.setVisible(R.id.item_video_icon1, false);
                holder.setVisible(R.id.item_video_icon2, false);
                holder.setVisible(R.id.item_video_icon3, false);

                holder.setVisible(R.id.item_video_time1, false);
                holder.setVisible(R.id.item_video_time2, false);
                holder.setVisible(R.id.item_video_time3, false);

                // One item fills only the first slot and hides the other two.
                if (folder.getDatas().size() == 1) {
                    GlideUtils.loadImage(((Media) folder.getDatas().get(0)).getPath(), (ImageView) holder.getView(R.id.img_1));
                    holder.setVisible(R.id.img_2, false);
                    holder.setVisible(R.id.img_3, false);
                    if (MediaLoader.isVideoFile(((Media) folder.getDatas().get(0)).getPath())) {
                        holder.setVisible(R.id.item_shade1, true);
                        holder.setVisible(R.id.item_video_icon1, true);
                        holder.setVisible(R.id.item_video_time1, true);
                    }
                } else if (folder.getDatas().size() == 2) {
                    GlideUtils.loadImage(((Media) folder.getDatas().get(0)).getPath(), (ImageView) holder.getView(R.id.img_1));
                    GlideUtils.loadImage(((Media) folder.getDatas().get(1)).getPath(), (ImageView) holder.getView(R.id.img_2));
                    // The second slot is shown again explicitly, since a recycled holder may have
                    // hidden it when bound to a one-item folder.
                    holder.setVisible(R.id.img_2, true);
                    holder.setVisible(R.id.img_3, false);
                    // Only the first item's path is checked, so if it is a video, both cells get
                    // overlays even when the second is not.
                    if (MediaLoader.isVideoFile(((Media) folder.getDatas().get(0)).getPath())) {
                        holder.setVisible(R.id.item_shade1, true);
                        holder.setVisible(R.id.item_shade2, true);

                        holder.setVisible(R.id.item_video_icon1, true);
                        holder.setVisible(R.id.item_video_icon2, true);

                        holder.setVisible(R.id.item_video_time1, true);
                        holder.setVisible(R.id.item_video_time2, true);
                    }
                } else {
                    // This branch covers three or more items, and only the first three are
                    // previewed. For example, a folder of 10 shows items 0 to 2 with the count
                    // text "10".
                    GlideUtils.loadImage(((Media) folder.getDatas().get(0)).getPath(), (ImageView) holder.getView(R.id.img_1));
                    GlideUtils.loadImage(((Media) folder.getDatas().get(1)).getPath(), (ImageView) holder.getView(R.id.img_2));
                    GlideUtils.loadImage(((Media) folder.getDatas().get(2)).getPath(), (ImageView) holder.getView(R.id.img_3));
                    holder.setVisible(R.id.img_2, true);
                    holder.setVisible(R.id.img_3, true);
                    // The first item alone again decides the overlays for all three cells.
                    if (MediaLoader.isVideoFile(((Media) folder.getDatas().get(0)).getPath())) {
                        holder.setVisible(R.id.item_shade1, true);
                        holder.setVisible(R.id.item_shade2, true);
                        holder.setVisible(R.id.item_shade3, true);

                        holder.setVisible(R.id.item_video_icon1, true);
                        holder.setVisible(R.id.item_video_icon2, true);
                        holder.setVisible(R.id.item_video_icon3, true);

                        holder.setVisible(R.id.item_video_time1, true);
                        holder.setVisible(R.id.item_video_time2, true);
                        holder.setVisible(R.id.item_video_time3, true);
                    }

                }
                break;
            default:
                break;
        }

    }
}
