package com.cylerix.android.safebox.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylerix.android.safebox.data.local.helper.DaoManager;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** safe_box database: a file deleted two days ago shows up under "5 days left" once the bin is refreshed. */
@RunWith(RobolectricTestRunner.class)
public class LockFileDaoTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void softDeletedFileIsFoundByDaysLeft() throws Exception {
        DaoManager.getInstance().init(RuntimeEnvironment.getApplication());
        LockFileDaoHelper helper = new LockFileDaoHelper();
        long now = System.currentTimeMillis();
        // As SaveMediaSelectorActivity deletes a picture: path, delete time, type 1, 7 days.
        helper.insertOrReplace(new LockFile("/hidden/a.jpg", now - 2 * DAY - 1000, 1, 7));
        helper.insertOrReplace(new LockFile("/hidden/b.jpg", now, 1, 7));
        assertEquals(2, helper.queryDeletedFilesByType(1).size());
        assertEquals(0, helper.countByType(1));

        helper.refreshExpiredFiles(now);
        List<LockFile> fiveDaysLeft = helper.queryFilesByStatus(5);
        for (int i = 0; i < 100 && fiveDaysLeft.isEmpty(); i++) {
            Thread.sleep(50);
            fiveDaysLeft = helper.queryFilesByStatus(5);
        }
        assertEquals(1, fiveDaysLeft.size());
        assertEquals("/hidden/a.jpg", fiveDaysLeft.get(0).getFilePath());
        assertEquals(1, helper.queryFilesByStatus(7).size());
        assertTrue(helper.queryFilesByStatus(6).isEmpty());
    }

    @Test
    public void fileBinnedOverAWeekAgoExpiresAtZeroDaysLeft() {
        DaoManager.getInstance().init(RuntimeEnvironment.getApplication());
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());   // the refresh runs before it returns
        try {
            LockFileDaoHelper helper = new LockFileDaoHelper();
            long now = System.currentTimeMillis();
            // binned 10 days ago, the bin opened again only now
            helper.insertOrReplace(new LockFile("/hidden/old.jpg", now - 10 * DAY, 1, 7));
            assertEquals(1, helper.queryDeletedFilesByType(1).size());

            helper.refreshExpiredFiles(now);   // what the recycle-bin screen does when it opens
            List<LockFile> expired = helper.queryFilesByStatus(0);
            assertEquals(1, expired.size());
            assertEquals("/hidden/old.jpg", expired.get(0).getFilePath());
            assertTrue(helper.queryDeletedFilesByType(1).isEmpty());   // no longer listed in the bin
            assertTrue(helper.queryDeletedFilesByType(7).isEmpty());
        } finally {
            RxJavaHooks.reset();
        }
    }
}
