package com.cylerix.android.keepsafe.data.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The gallery's thumbnail cache folder (DCIM/.thumbnails). */
public class DCIMThumbnails extends BaseTrash {
    private TrashFile file;

    public DCIMThumbnails(TrashFile file) {
        this.file = file;
    }

    /** The thumbnail folder; never null (an empty entry once cleaned or removed). */
    public TrashFile getFile() {
        return file != null ? file : new TrashFile();
    }

    @Override
    public long getTotalSize() {
        return file != null ? file.size : 0L;
    }

    @Override
    public List<TrashFile> getFileList() {
        if (file == null) {
            return Collections.emptyList();
        }
        List<TrashFile> list = new ArrayList<>();
        list.add(file);
        return list;
    }

    @Override
    public void remove(List<String> pathList) {
        if (file != null && pathList != null && pathList.contains(file.path)) {
            file = null;
        }
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        file = null;
    }
}
