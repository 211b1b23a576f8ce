package com.cylerix.android.keepsafe.data.model;

/** A large file found by the large-file scan; apkInfo is set for APK files. */
public class LargeFileBean {
    public String path;
    public long size;
    public ApkInfo apkInfo;

    public LargeFileBean(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
