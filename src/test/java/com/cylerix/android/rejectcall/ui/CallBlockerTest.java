package com.cylerix.android.rejectcall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.rejectcall.R;
import com.cylerix.android.rejectcall.data.local.BlackRecord;
import com.cylerix.android.rejectcall.data.local.RejectRecord;
import com.cylerix.android.rejectcall.data.local.manage.DaoHelper;
import com.cylerix.android.rejectcall.service.PhoneStateService;
import com.cylerix.android.rejectcall.utils.PhoneUtils;
import com.cylerix.android.rejectcall.utils.RejectConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Call blocker: opened from the home card, switched on, blacklist, blocking of a ringing call, the log. */
@RunWith(RobolectricTestRunner.class)
public class CallBlockerTest {
    private Application app;
    private DaoHelper dao;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dao = new DaoHelper();
    }

    private BlackRecord black(String name, String phone) {
        BlackRecord record = new BlackRecord();
        record.setName(name);
        record.setPhone(phone);
        dao.insertBlackRecord(record);
        return record;
    }

    @Test
    public void homeCardTypeOneOpensBlockerThenLog() {
        ComponentFactory.getInstance().getRejectCallProvider().start(app, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RejectCallMainActivity.class.getName(), started.getComponent().getClassName());
        RejectCallMainActivity main = Robolectric.buildActivity(RejectCallMainActivity.class, started).setup().get();
        assertEquals(RejectListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingOnWithPermissionsStartsWatcher() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        RejectCallMainActivity main = Robolectric.buildActivity(RejectCallMainActivity.class).setup().get();
        main.findViewById(R.id.vg_contact).performClick();
        assertTrue(RejectConfigUtils.INSTANCE.isRejectOpen());
        assertEquals(PhoneStateService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        main.findViewById(R.id.vg_contact).performClick();
        assertFalse(RejectConfigUtils.INSTANCE.isRejectOpen());
    }

    @Test
    public void watcherIsStartedAgainWhenTheAppProcessStartsWithBlockingOn() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        RejectConfigUtils.INSTANCE.enableReject();
        while (shadowOf(app).getNextStartedService() != null) { }
        app.onCreate();                                   // the process starts again, e.g. after a reboot
        boolean watcher = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            watcher |= PhoneStateService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(watcher);
    }

    @Test
    public void numberAddedByHandIsBlacklisted() {
        ActivityController<BlackListActivity> controller = Robolectric.buildActivity(BlackListActivity.class).setup();
        controller.get().findViewById(R.id.btn_add).performClick();
        ShadowLooper.idleMainLooper();
        // the phone turns while the dialog is open
        controller.recreate();
        ShadowLooper.idleMainLooper();
        BlackListActivity activity = controller.get();
        AddBlackDialog dialog = (AddBlackDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(AddBlackDialog.class.getSimpleName());
        ((EditText) dialog.getView().findViewById(R.id.editTextPersonName)).setText("Spam");
        ((EditText) dialog.getView().findViewById(R.id.editTextPhone)).setText("+1 (555) 010-2030");
        dialog.getView().findViewById(R.id.txv_submit).performClick();

        assertTrue(PhoneUtils.shouldReject(app, "+15550102030"));
        assertTrue(PhoneUtils.shouldReject(app, "555-010-2030"));
        assertFalse(PhoneUtils.shouldReject(app, "5550109999"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private void ring(String number) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    @Test
    public void ringingBlacklistedCallIsRecordedOthersPass() {
        black("Spam", "5550102030");
        RejectConfigUtils.INSTANCE.enableReject();
        Robolectric.buildService(PhoneStateService.class).create();

        ring("5550109999");
        assertEquals(0, dao.getRejectRecords().size());

        ring("555 010 2030");
        List<RejectRecord> records = dao.getRejectRecords();
        assertEquals(1, records.size());
        assertEquals("Spam", records.get(0).getName());
        assertEquals(1, RejectConfigUtils.INSTANCE.getAllRejectCount());
        assertEquals(LauncherDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the blocker's page counts it as new until the log is opened
        RejectCallMainActivity main = Robolectric.buildActivity(RejectCallMainActivity.class).setup().get();
        assertTrue(((android.widget.TextView) main.findViewById(R.id.txv_not_read)).getText().toString().contains("1"));

        main.findViewById(R.id.vg_reject).performClick();   // the blocked-calls row opens the log
        RejectListActivity log = Robolectric.buildActivity(RejectListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(1, ((RecyclerView) log.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(0, dao.countUnreadRejectRecords());
    }

    @Test
    public void ringingIsIgnoredWhileSwitchedOff() {
        black("Spam", "5550102030");
        RejectConfigUtils.INSTANCE.disableReject();
        Robolectric.buildService(PhoneStateService.class).create();
        ring("5550102030");
        assertEquals(0, dao.getRejectRecords().size());
    }

    @Test
    public void clearAllEmptiesTheLog() {
        RejectRecord record = new RejectRecord();
        record.setPhone("5550102030");
        record.setTime(System.currentTimeMillis());
        dao.insertRejectRecord(record);
        RejectListActivity log = Robolectric.buildActivity(RejectListActivity.class).setup().get();
        RecyclerView list = log.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        log.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNotNull(dao.getRejectRecords());
        assertEquals(0, dao.getRejectRecords().size());
    }
}
