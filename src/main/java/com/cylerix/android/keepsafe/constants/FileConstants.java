package com.cylerix.android.keepsafe.constants;

import android.os.Environment;

import java.io.File;

/** Folders the cleaner keeps its own files in. */
public final class FileConstants {

    private static final String RECYCLE_BIN_DIR = ".image_recycle_bin";

    private FileConstants() {
    }

    /**
     * Folder the image cleaner moves deleted pictures to (entries are named
     * "mode:encodedOriginalPath"); created when missing.
     */
    public static String getRecycleBinPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), RECYCLE_BIN_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
