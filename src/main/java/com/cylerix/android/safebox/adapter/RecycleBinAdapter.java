/*
 * Sectioned adapter for recycle-bin media, built on the BaseSectionQuickAdapter library. Header
 * rows inflate item_recycle_bin_section and media rows inflate item_recycle_bin. One edit-mode
 * flag controls whether headers show their select control and media rows show their check box.
 * Checked state is read from each item's own media object.
 */
package com.cylerix.android.safebox.adapter;

import android.widget.ImageView;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.section.RecycleBinSection;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.skyunion.android.base.utils.GlideUtils;

import java.util.List;

public class RecycleBinAdapter extends BaseSectionQuickAdapter<RecycleBinSection, BaseViewHolder> {

    private boolean editMode;

    public RecycleBinAdapter(List<RecycleBinSection> data) {
        super(R.layout.item_recycle_bin, R.layout.item_recycle_bin_section, data);
    }

    /**
     * Only stores the flag without redrawing, so the caller must notify the adapter for visible
     * rows to change.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected void convertHead(BaseViewHolder holder, final RecycleBinSection item) {
        bindHeader(holder, item);
    }

    protected void bindHeader(BaseViewHolder holder, final RecycleBinSection item) {
        if (item == null) {
            return;
        }
        holder.setText(R.id.section_title, item.header);
        holder.setVisible(R.id.section_select, editMode);
        // The label text comes from the section item itself, so the section, not the adapter,
        // decides what the select control reads.
        holder.setText(R.id.section_select, item.getSelect());
        // Registers the select view as a child click, so taps reach the adapter's item-child click
        // listener rather than the row click.
        holder.addOnClickListener(R.id.section_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecycleBinSection item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, RecycleBinSection item) {
        if (item == null) {
            return;
        }
        if (item.t == null) {
            return;
        }
        ImageView imageView = holder.getView(R.id.item_media);
        GlideUtils.loadImage(item.t.getFilePath(), imageView);
        // Only folder type 2 shows the video icon, and every other value hides it.
        if (item.t.getFolderType() != 2) {
            holder.setVisible(R.id.item_video_icon, false);
        } else {
            holder.setVisible(R.id.item_video_icon, true);
        }
        holder.setVisible(R.id.item_select_media, editMode);
        // Selection lives on the data item, so toggling it means changing item.t and rebinding the
        // row.
        holder.setChecked(R.id.item_select_media, item.t.isChecked());
    }
}
