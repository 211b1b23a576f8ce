package com.cylerix.android.keepsafe.data.model;

import java.util.List;

/**
 * A group header of the junk / large-file / APK lists with its rows. status: 0 no row selected,
 * 1 some, 2 all. Until status and chooseSize are set explicitly they follow the checked flag
 * (checked = every row selected, the chosen size is the total).
 */
public class TrashGroup {
    private static final long UNSET = -1L;

    public int type;
    public String name;
    public int nameResId;
    public int iconResId;
    public List<TrashChild> childList;
    public boolean isExpand;
    public boolean checked;
    public long totalSize;
    /** Bytes of the selected rows; -1 = not set yet (follows checked). */
    public long chooseSize = UNSET;
    /** -1 = not set yet (follows checked). */
    private int status = (int) UNSET;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public List<TrashChild> getChildList() {
        return childList;
    }

    public void setChildList(List<TrashChild> childList) {
        this.childList = childList;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getStatus() {
        return status >= 0 ? status : (checked ? 2 : 0);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void remTotalSize(long size) {
        totalSize -= size;
    }

    public long getChooseSize() {
        return chooseSize >= 0 ? chooseSize : (checked ? totalSize : 0L);
    }

    public void setChooseSize(long chooseSize) {
        this.chooseSize = chooseSize;
    }

    public void addChooseSize(long size) {
        chooseSize = getChooseSize() + size;
    }

    public void remChooseSize(long size) {
        chooseSize = getChooseSize() - size;
    }
}
