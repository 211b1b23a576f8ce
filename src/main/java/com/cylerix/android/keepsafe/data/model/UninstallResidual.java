package com.cylerix.android.keepsafe.data.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Folders left behind by apps that are no longer installed. */
public class UninstallResidual extends BaseTrash {
    private final List<TrashFile> fileList = new ArrayList<>();
    private long totalSize;

    public void add(TrashFile file) {
        fileList.add(file);
        totalSize += file.size;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public List<TrashFile> getFileList() {
        return fileList;
    }

    @Override
    public void remove(List<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            return;
        }
        Iterator<TrashFile> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            TrashFile file = iterator.next();
            if (pathList.contains(file.path)) {
                totalSize -= file.size;
                iterator.remove();
            }
        }
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        fileList.clear();
        totalSize = 0L;
    }

}
