package com.cylerix.android.rejectcall.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cylerix.android.rejectcall.data.local.manage.DaoHelper;
import com.cylerix.android.rejectcall.data.local.manage.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** reject_call database: a blacklisted number is found by its number, and a rejected call counts as unread. */
@RunWith(RobolectricTestRunner.class)
public class BlackRecordDaoTest {

    @Test
    public void blacklistedNumberIsFound() {
        DaoManager.getInstance().init(RuntimeEnvironment.getApplication());
        DaoHelper helper = new DaoHelper();
        BlackRecord record = new BlackRecord();
        record.setName("Spam");
        record.setPhone("5551234567");
        helper.insertBlackRecord(record);

        BlackRecord found = helper.findBlackRecord("5551234567");
        assertNotNull(found);
        assertEquals("Spam", found.getName());
        assertNull(helper.findBlackRecord("5550000000"));

        RejectRecord call = new RejectRecord();
        call.setPhone("5551234567");
        call.setTime(System.currentTimeMillis());
        helper.insertRejectRecord(call);
        assertEquals(1, helper.countUnreadRejectRecords());
        helper.markAllRejectRecordsRead();
        assertEquals(0, helper.countUnreadRejectRecords());

        helper.deleteBlackRecord(found.getId());
        assertNull(helper.findBlackRecord("5551234567"));
    }
}
