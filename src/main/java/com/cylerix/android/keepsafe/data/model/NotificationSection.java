package com.cylerix.android.keepsafe.data.model;

import com.chad.library.adapter.base.entity.SectionEntity;

/** A row of the intercepted-notification lists: one stored notification (t). */
public class NotificationSection extends SectionEntity<NotificationInfo> {

    public NotificationSection(NotificationInfo info) {
        super(info);
    }

    /** Whether the user has already seen the notification of this row. */
    public boolean isOld() {
        return t != null && t.getIsOld();
    }
}
