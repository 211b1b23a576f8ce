package com.cylerix.android.keepsafe.lock.adapter.section;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;

/** A row of the app-lock list: a section title (locked / recommended / others) or an app (t). */
public class AppLockSection extends SectionEntity<LocalApp> {

    public AppLockSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public AppLockSection(LocalApp app) {
        super(app);
    }
}
