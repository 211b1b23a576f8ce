package com.cylerix.android.safebox.adapter.multi;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cylerix.android.safebox.data.model.Folder;

/** A row of the safe-box folder grids: a folder (type 1) or another kind of row (e.g. an ad). */
public class MultipleItem implements MultiItemEntity {
    private final int itemType;
    private final Folder folder;

    public MultipleItem(int itemType, Folder folder) {
        this.itemType = itemType;
        this.folder = folder;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public Folder getFolder() {
        return folder;
    }
}
