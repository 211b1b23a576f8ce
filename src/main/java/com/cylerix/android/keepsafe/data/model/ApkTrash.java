package com.cylerix.android.keepsafe.data.model;

import java.util.ArrayList;
import java.util.List;

/** Every APK file found on the storage, for the APK manager. size is their running total. */
public class ApkTrash {
    private final List<ApkInfo> fileList = new ArrayList<>();
    private long size;

    public void add(ApkInfo info) {
        fileList.add(info);
        size += info.getSize();
    }

    public List<ApkInfo> getFileList() {
        return fileList;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
