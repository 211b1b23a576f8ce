package com.cylerix.android.keepsafe.data.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Junk of one kind found in the ad / log folders. type is the trash type of its row:
 * 3 ad cache, 31 log files, 32 invalid (empty or temporary) files.
 */
public class BaseAdModel {
    private final String name;
    private final int type;
    private final List<TrashFile> fileList = new ArrayList<>();
    private long totalSize;

    public BaseAdModel(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public void add(TrashFile file) {
        fileList.add(file);
        totalSize += file.size;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<TrashFile> getFileList() {
        return fileList;
    }

    void remove(List<String> pathList) {
        Iterator<TrashFile> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            TrashFile file = iterator.next();
            if (pathList.contains(file.path)) {
                totalSize -= file.size;
                iterator.remove();
            }
        }
    }
}
