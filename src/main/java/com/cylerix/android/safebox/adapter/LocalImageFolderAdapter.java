/*
 * Adapter for a grid of media folders. Each item view is a new ItemImageFolderHolder built from
 * the parent's context, and it is filled by passing it the Folder<Media> at that position.
 */
package com.cylerix.android.safebox.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.safebox.adapter.holder.ItemImageFolderHolder;
import com.cylerix.android.safebox.data.model.Folder;
import com.cylerix.android.safebox.data.model.Media;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class LocalImageFolderAdapter extends BaseRecyclerAdapter {
    @Override
    protected void onBindItemView(View view, Object data, int position) {
        // The holder is itself the item view, so the view is cast straight to the holder type, and
        // the data must be a Folder<Media>.
        bindFolderItem((ItemImageFolderHolder) view, (Folder<Media>) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int type) {
        return createItemHolder(parent, type);
    }

    protected ItemImageFolderHolder createItemHolder(ViewGroup parent, int type) {
        return new ItemImageFolderHolder(parent.getContext());
    }

    protected void bindFolderItem(ItemImageFolderHolder holder, Folder<Media> item, int pos) {
        holder.bind(item);
    }
}
