/*
 * Adapter for a grid of Media cells used for picking items. Each cell is a new
 * MediaSelectorViewHolder, and a single adapter-wide select-mode flag is pushed into every cell as
 * it binds.
 */
package com.cylerix.android.safebox.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.safebox.adapter.holder.MediaSelectorViewHolder;
import com.cylerix.android.safebox.data.model.Media;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class MediaSelectorAdapter extends BaseRecyclerAdapter {

    @Override
    protected void onBindItemView(View view, Object data, int position) {
        bindMediaItem((MediaSelectorViewHolder) view, (Media) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int type) {
        return createItemHolder(parent, type);
    }

    protected MediaSelectorViewHolder createItemHolder(ViewGroup parent, int type) {
        return new MediaSelectorViewHolder(parent.getContext());
    }

    /** With select mode on, every cell shows its check box. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    private boolean selectMode;

    protected void bindMediaItem(MediaSelectorViewHolder holder, Media item, int pos) {
        // The mode is set on each bind before the item, so a recycled holder always shows the
        // current mode rather than the one it was last bound with.
        holder.setSelectMode(selectMode);
        holder.bind(item);
    }
}
