/*
 * Adapter for a grid of saved Media cells with an edit mode. Each cell is a new
 * SaveMediaViewHolder and is told the edit state on every bind. Edit mode can only turn on while
 * the adapter is marked selectable.
 */
package com.cylerix.android.safebox.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.safebox.adapter.holder.SaveMediaViewHolder;
import com.cylerix.android.safebox.data.model.Media;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class SaveMediaAdapter extends BaseRecyclerAdapter {
    private boolean editMode;

    @Override
    protected void onBindItemView(View view, Object data, int position) {
        bindMediaItem((SaveMediaViewHolder) view, (Media) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int type) {
        return createItemHolder(parent, type);
    }

    protected SaveMediaViewHolder createItemHolder(ViewGroup parent, int type) {
        return new SaveMediaViewHolder(parent.getContext());
    }

    protected void bindMediaItem(SaveMediaViewHolder holder, Media item, int pos) {
        // Setting edit state on each bind keeps recycled holders in step with the current mode.
        holder.setUpEdit(editMode);
        holder.bind(item);
    }

    private boolean selectable;

    /** Whether the grid may enter edit (selection) mode at all. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setEditMode(boolean editMode) {
        // Edit mode is the AND of the request and selectable, and selectable starts false. So
        // setSelectable(true) must come first, or setEditMode(true) stores false and redraws with
        // no check boxes.
        this.editMode = editMode && selectable;
        notifyDataSetChanged();
    }
}
