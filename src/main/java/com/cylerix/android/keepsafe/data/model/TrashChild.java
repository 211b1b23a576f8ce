package com.cylerix.android.keepsafe.data.model;

import java.util.List;

/**
 * One row of a junk / large-file / APK list. trashType: 1 app cache, 2 residual folder,
 * 3/31/32 ad / log / invalid files, 4 APK, 5 memory, 6 other file, 7 thumbnails, 8 image,
 * 9 video, 10 audio.
 */
public class TrashChild {
    public String name;
    public String path;
    public long size;
    public int trashType;
    public boolean isSelect;
    /** PNG bytes of the row icon, or null. */
    public byte[] icon;
    /** All paths of the row when it stands for several (an app's cache folders, ad files). */
    public List<String> fileList;
    public ApkInfo apkInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getTrashType() {
        return trashType;
    }

    public void setTrashType(int trashType) {
        this.trashType = trashType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }
}
