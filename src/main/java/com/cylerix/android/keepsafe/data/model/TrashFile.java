package com.cylerix.android.keepsafe.data.model;

/** One junk file or folder found by a scan: its path and its size in bytes. */
public class TrashFile {
    public String path;
    public long size;

    public TrashFile() {
    }

    public TrashFile(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
