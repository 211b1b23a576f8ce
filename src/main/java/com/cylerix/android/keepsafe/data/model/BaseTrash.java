package com.cylerix.android.keepsafe.data.model;

import java.io.File;
import java.util.List;

/** One category of junk found by a scan (app caches, residual folders, ad junk, APKs ...). */
public abstract class BaseTrash {

    /** Bytes this category holds now. */
    public abstract long getTotalSize();

    /** Files and folders of this category; may be null when there are none. */
    public abstract List<TrashFile> getFileList();

    /** Drops the entries with these paths from the category (the files stay on disk). */
    public abstract void remove(List<String> pathList);

    /** Deletes every file and folder of the category from disk. Subclasses then forget them. */
    public void cleanAll() {
        List<TrashFile> files = getFileList();
        if (files == null) {
            return;
        }
        for (TrashFile file : files) {
            if (file != null && file.path != null) {
                deleteRecursively(new File(file.path));
            }
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    protected static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /** Size of a file, or of a folder with everything in it. */
    public static long sizeOf(File file) {
        if (!file.exists()) {
            return 0L;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
