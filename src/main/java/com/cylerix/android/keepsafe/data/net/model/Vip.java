package com.cylerix.android.keepsafe.data.net.model;

/** A VIP benefit row: its icon and its name. */
public class Vip {
    private final int resId;
    private final int nameId;

    public Vip(int resId, int nameId) {
        this.resId = resId;
        this.nameId = nameId;
    }

    public int getResId() {
        return resId;
    }

    public int getNameId() {
        return nameId;
    }
}
