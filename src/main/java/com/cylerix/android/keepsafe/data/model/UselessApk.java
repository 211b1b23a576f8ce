/*
 * Tracks APK files marked as removable, together with a running byte total that is kept in step as
 * entries are added, replaced or removed. setApkList recomputes the total from scratch, while add,
 * remove and clean adjust it by one entry's size at a time. clean also deletes the matching file
 * from disk, whereas remove only drops the entry. getFileList rebuilds the entries as new
 * TrashFile objects for the shared BaseTrash contract.
 */
package com.cylerix.android.keepsafe.data.model;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UselessApk extends BaseTrash {
    private List<ApkInfo> apkList;
    /**
     * Sum of getSize over apkList, maintained only by the mutators in this class; edits made
     * directly on the list returned by getApkList do not update it.
     */
    private long totalSize;

    public List<ApkInfo> getApkList() {
        if (apkList == null) {
            apkList = new ArrayList<>();
        }
        return apkList;
    }

    /**
     * Replaces the list and recomputes the total, e.g. sizes 100 and 250 give 350, and a null list
     * gives 0.
     */
    public void setApkList(List<ApkInfo> apkList) {
        this.apkList = apkList;
        totalSize = 0;
        if (apkList != null) {
            for (ApkInfo info : apkList) {
                totalSize += info.getSize();
            }
        }
    }

    public void add(ApkInfo info) {
        if (apkList == null) {
            apkList = new ArrayList<>();
        }
        apkList.add(info);
        totalSize += info.getSize();
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public List<TrashFile> getFileList() {
        // With no entries this returns null rather than an empty list, so callers must null-check.
        if (apkList == null || apkList.isEmpty()) {
            return null;
        }
        List<TrashFile> list = new ArrayList<>();
        for (ApkInfo info : apkList) {
            TrashFile file = new TrashFile();
            file.path = info.getPath();
            file.size = info.getSize();
            list.add(file);
        }
        return list;
    }

    @Override
    public void remove(List<String> pathList) {
        if (apkList == null || apkList.isEmpty() || pathList == null || pathList.isEmpty()) {
            return;
        }
        // For each requested path only the first entry with that path is dropped and its size
        // subtracted; paths with no match are skipped.
        for (String path : pathList) {
            Iterator<ApkInfo> iterator = apkList.iterator();
            while (iterator.hasNext()) {
                ApkInfo file = iterator.next();
                if (TextUtils.equals(path, file.getPath())) {
                    totalSize -= file.getSize();
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the scan.
                    iterator.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        if (apkList != null) {
            apkList.clear();
            // Nulling after clearing lets getApkList and add recreate the list lazily.
            apkList = null;
        }
        totalSize = 0;
    }

    /**
     * An empty path or a missing list does nothing; otherwise the first matching entry is deleted
     * from disk and dropped from the list.
     */
    public void clean(String path) {
        if (TextUtils.isEmpty(path) || apkList == null) {
            return;
        }
        Iterator<ApkInfo> iterator = apkList.iterator();
        while (iterator.hasNext()) {
            ApkInfo info = iterator.next();
            if (TextUtils.equals(path, info.getPath())) {
                cleanApk(info);
                iterator.remove();
                break;
            }
        }
    }

    private void cleanApk(ApkInfo info) {
        totalSize -= info.getSize();
        // The result of delete is not checked, so the size has already been subtracted even when
        // the file stays on disk.
        new File(info.getPath()).delete();
    }
}
