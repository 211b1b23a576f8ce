package com.skyunion.android.base.utils;

import com.skyunion.android.base.utils.model.StorageSize;

/** Byte counts in a readable unit. */
public class StorageUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StorageUtil() {
    }

    /** The size in the largest unit (1024 based) that keeps the number at 1 or more, 2 decimals. */
    public static StorageSize convertStorageSize(long bytes) {
        if (bytes <= 0) return new StorageSize(0, UNITS[0]);
        double v = bytes;
        int i = 0;
        while (v >= 1024 && i < UNITS.length - 1) {
            v /= 1024;
            i++;
        }
        return new StorageSize(Math.round(v * 100) / 100.0, UNITS[i]);
    }

    /** The size as text, e.g. "1.5GB". */
    public static String convertStorage(long bytes) {
        StorageSize size = convertStorageSize(bytes);
        String number = size.value == Math.rint(size.value)
                ? String.valueOf((long) size.value) : String.valueOf(size.value);
        return number + size.unit;
    }
}
