package com.skyunion.android.base.utils;

import android.os.Environment;

/** Storage paths. */
public class PathUtils {
    private PathUtils() {
    }

    /** Root of the shared storage, without a trailing separator. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
