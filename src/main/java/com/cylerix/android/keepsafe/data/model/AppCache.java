package com.cylerix.android.keepsafe.data.model;

import com.skyunion.android.base.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Cache folders of the installed apps, one entry per app that has cache. */
public class AppCache extends BaseTrash {
    private final List<AppInfo> cacheApps = new ArrayList<>();

    public void add(AppInfo app) {
        cacheApps.add(app);
    }

    public List<AppInfo> getCacheApps() {
        return cacheApps;
    }

    @Override
    public long getTotalSize() {
        long total = 0L;
        for (AppInfo app : cacheApps) {
            total += app.getCacheSize();
        }
        return total;
    }

    @Override
    public List<TrashFile> getFileList() {
        List<TrashFile> list = new ArrayList<>();
        for (AppInfo app : cacheApps) {
            List<String> paths = app.getCachePathList();
            if (paths == null) {
                continue;
            }
            for (String path : paths) {
                list.add(new TrashFile(path, sizeOf(new File(path))));
            }
        }
        return list;
    }

    /** Drops every app one of whose cache folders is in pathList. */
    @Override
    public void remove(List<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            return;
        }
        Iterator<AppInfo> iterator = cacheApps.iterator();
        while (iterator.hasNext()) {
            List<String> paths = iterator.next().getCachePathList();
            if (paths == null) {
                continue;
            }
            for (String path : paths) {
                if (pathList.contains(path)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        cacheApps.clear();
    }
}
