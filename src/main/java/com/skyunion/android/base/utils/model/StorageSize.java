package com.skyunion.android.base.utils.model;

/** A byte count as a number and its unit, e.g. 1.5 "GB". */
public class StorageSize {
    public double value;
    /** "B", "KB", "MB", "GB" or "TB". */
    public String unit;

    public StorageSize() {
    }

    public StorageSize(double value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    @Override
    public String toString() {
        return value + unit;
    }
}
