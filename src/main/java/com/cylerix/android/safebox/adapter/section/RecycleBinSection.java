package com.cylerix.android.safebox.adapter.section;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.cylerix.android.safebox.data.model.LockFile;

/**
 * A row of the recycle bin: a day header (header text and, in edit mode, the "select" /
 * "cancel select" label) or a deleted file (t).
 */
public class RecycleBinSection extends SectionEntity<LockFile> {
    private String select;

    public RecycleBinSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public RecycleBinSection(boolean isHeader, String header, String select) {
        super(isHeader, header);
        this.select = select;
    }

    public RecycleBinSection(LockFile file) {
        super(file);
    }

    public String getHeader() {
        return header;
    }

    public String getSelect() {
        return select;
    }
}
