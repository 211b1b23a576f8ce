package com.cylerix.android.keepsafe.data.model;

import java.util.ArrayList;
import java.util.List;

/** Ad caches, logs and other leftover files, grouped by kind. */
public class AdTotalTrash extends BaseTrash {
    private final List<BaseAdModel> adList = new ArrayList<>();

    public void add(BaseAdModel model) {
        adList.add(model);
    }

    public List<BaseAdModel> getAdList() {
        return adList;
    }

    @Override
    public long getTotalSize() {
        long total = 0L;
        for (BaseAdModel model : adList) {
            total += model.getTotalSize();
        }
        return total;
    }

    @Override
    public List<TrashFile> getFileList() {
        List<TrashFile> list = new ArrayList<>();
        for (BaseAdModel model : adList) {
            list.addAll(model.getFileList());
        }
        return list;
    }

    @Override
    public void remove(List<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            return;
        }
        for (BaseAdModel model : adList) {
            model.remove(pathList);
        }
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        adList.clear();
    }
}
