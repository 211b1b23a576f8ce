/*
 * Video tab of the recycle bin: it loads deleted files of type 2 through the base fragment's DAO
 * helper and reports type 2 as its file type.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import com.cylerix.android.safebox.data.model.LockFile;

import java.util.List;

public class RecycleVideoFragment extends BaseRecycleMediaFragment {

    private final int pageType = 2;

    public RecycleVideoFragment() {
    }

    @Override
    protected List<LockFile> loadFiles() {
        return daoHelper.queryDeletedFilesByType(pageType);
    }

    @Override
    protected int getFileType() {
        return pageType;
    }

}
