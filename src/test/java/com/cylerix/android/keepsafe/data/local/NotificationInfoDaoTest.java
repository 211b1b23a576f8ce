package com.cylerix.android.keepsafe.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** keepsafe database: intercepted notifications are stored, listed, and the newest one is found. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInfoDaoTest {

    @Test
    public void notificationIsStoredAndListed() {
        DaoManager.getInstance().init(RuntimeEnvironment.getApplication());
        NotificationDaoHelper helper = new NotificationDaoHelper();
        assertTrue(helper.insertLocalApp(new NotificationInfo("com.chat", "Chat", "Ann", "hello", 1000L, null)));
        assertTrue(helper.insertLocalApp(new NotificationInfo("com.chat", "Chat", "Bob", "hi", 2000L, null)));

        List<NotificationInfo> all = helper.queryAllNote();
        assertEquals(2, all.size());
        assertEquals("Ann", all.get(0).getTitle());
        assertFalse(all.get(0).getIsOld());
        // The row just stored, which the monitor service maps to the notification's intent.
        assertEquals("Bob", helper.queryNewInfo(false).getTitle());
        assertEquals(2, helper.queryNewCount());
        assertEquals(Collections.singletonList("com.chat"), helper.distinctNewsPkg());

        assertTrue(helper.deleteByPackage("com.chat"));
        assertFalse(helper.hasMsg());
    }
}
