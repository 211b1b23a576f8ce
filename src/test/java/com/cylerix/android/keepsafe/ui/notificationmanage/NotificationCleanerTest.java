package com.cylerix.android.keepsafe.ui.notificationmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.data.local.DaoMaster;
import com.cylerix.android.keepsafe.data.local.DaoSession;
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionAppDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.MyGreenDaoDbHelper;
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionNotificationDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.NotificationCleanAppDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.data.model.InformationProtectionApp;
import com.cylerix.android.keepsafe.data.model.NotificationCleanApp;
import com.cylerix.android.keepsafe.service.NotificationMonitorService;
import com.cylerix.android.keepsafe.ui.informationprotection.InformationProtectionActivity;
import com.cylerix.android.keepsafe.ui.informationprotection.InformationProtectionNotificationListActivity;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** The listener takes the chosen apps' notifications out of the shade and lists them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerTest {
    private static final String CHOSEN = "com.example.chat";
    private static final String OTHER = "com.example.news";
    private Application app;
    private NotificationMonitorService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        waitForStartScan();
        service = Robolectric.buildService(NotificationMonitorService.class).create().get();
    }

    /**
     * The app's start scans the installed apps on RxJava's computation loops and then drops every
     * row of the cleaner's list whose app is not installed; a no-op queued behind it on each loop
     * has run once that scan is over, so it cannot run over the rows a test sets.
     */
    private static void waitForStartScan() {
        int loops = Runtime.getRuntime().availableProcessors();
        CountDownLatch done = new CountDownLatch(loops);
        for (int i = 0; i < loops; i++) Schedulers.computation().createWorker().schedule(done::countDown);
        try {
            assertTrue(done.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The system posts a notification of pkg; returns its key. */
    private String post(String pkg, String title) {
        Notification n = new NotificationCompat.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText("text of " + title).build();
        String key = ((ShadowNotificationListenerService) Shadow.extract(service)).addActiveNotification(pkg, 7, n);
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) service.onNotificationPosted(sbn);
        }
        return key;
    }

    private List<String> shade() {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : service.getActiveNotifications()) keys.add(sbn.getKey());
        return keys;
    }

    private Notification summary(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void chosenAppIsTakenOutAndListedThenCleanEmptiesTheList() {
        SPHelper.getInstance().putBoolean("notification_clean_switch_on", true);
        SpeedJobs.install(CHOSEN, "Chat");
        SpeedJobs.install(OTHER, "News");
        NotificationCleanAppDaoHelper apps = new NotificationCleanAppDaoHelper(app);
        apps.insert(new NotificationCleanApp(CHOSEN, "Chat", true));
        apps.insert(new NotificationCleanApp(OTHER, "News", false));
        // a chosen message app's notification without a sort key is an exception: it stays in the shade
        SpeedJobs.install("com.example.messaging", "Messages");
        apps.insert(new NotificationCleanApp("com.example.messaging", "Messages", true));
        String sms = post("com.example.messaging", "Your code");
        String other = post(OTHER, "Headline");
        String chosen = post(CHOSEN, "Ann wrote");
        NotificationDaoHelper notes = new NotificationDaoHelper();
        waitFor(() -> notes.queryCount() == 1 && summary(1000003) != null);
        assertEquals("Ann wrote", notes.queryAllNote().get(0).getTitle());
        assertFalse(shade().contains(chosen));
        assertTrue(shade().contains(other));
        assertTrue(shade().contains(sms));

        // The summary's tap opens the list, which shows the message; Clean deletes it.
        Intent open = shadowOf(summary(1000003).contentIntent).getSavedIntent();
        Activity list = Robolectric.buildActivity(NotificationListActivity.class, open).setup().get();
        waitFor(() -> shows(list.getWindow().getDecorView(), "Ann wrote"));
        list.findViewById(R.id.btn_clean).performClick();
        waitFor(() -> notes.queryAllNote().isEmpty());
    }

    @Test
    public void anUpdateFromAnOlderDatabaseGivesTheCleanerItsTable() {
        // a database an older version of the app left, without the cleaner's table
        SQLiteDatabase older = app.openOrCreateDatabase("older", Context.MODE_PRIVATE, null);
        older.setVersion(3);
        older.close();
        DaoSession session = new DaoMaster(new MyGreenDaoDbHelper(app, "older").getWritableDb()).newSession();
        session.getNotificationCleanAppDao().insert(new NotificationCleanApp(CHOSEN, "Chat", true));
        assertEquals(1, session.getNotificationCleanAppDao().loadAll().size());
    }

    @Test
    public void protectedAppsMessageIsHiddenAndListed() {
        SPHelper.getInstance().putBoolean("information_protection_switch_on", true);
        new InformationProtectionAppDaoHelper(app).insert(new InformationProtectionApp(CHOSEN, "Chat"));
        String key = post(CHOSEN, "Secret note");
        InformationProtectionNotificationDaoHelper kept = new InformationProtectionNotificationDaoHelper();
        waitFor(() -> kept.queryCount() == 1 && summary(1000004) != null);
        assertFalse(shade().contains(key));

        Intent open = shadowOf(summary(1000004).contentIntent).getSavedIntent();
        assertEquals(InformationProtectionNotificationListActivity.class.getName(), open.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(InformationProtectionNotificationListActivity.class, open).setup().get();
        waitFor(() -> shows(list.getWindow().getDecorView(), "Secret note"));
    }

    @Test
    public void appTurnedOffInTheCleanerListKeepsItsNotifications() {
        SPHelper.getInstance().putBoolean("notification_clean_switch_on", true);
        SpeedJobs.install(CHOSEN, "Chat");
        SpeedJobs.install(OTHER, "News");
        tapRow(Robolectric.buildActivity(NotificationCleanActivity.class).setup().get(), CHOSEN);
        String chosen = post(CHOSEN, "Ann wrote");
        String other = post(OTHER, "Headline");
        NotificationDaoHelper notes = new NotificationDaoHelper();
        waitFor(() -> notes.queryCount() == 1 && !shade().contains(other));
        assertTrue(shade().contains(chosen));
        assertEquals("Headline", notes.queryAllNote().get(0).getTitle());
    }

    @Test
    public void appTurnedOffInInformationProtectionShowsItsMessages() {
        SPHelper.getInstance().putBoolean("information_protection_switch_on", true);
        SpeedJobs.install("com.whatsapp", "WhatsApp");
        SpeedJobs.install("com.facebook.orca", "Messenger");
        tapRow(Robolectric.buildActivity(InformationProtectionActivity.class).setup().get(), "com.whatsapp");
        String shown = post("com.whatsapp", "Ann wrote");
        String hidden = post("com.facebook.orca", "Secret note");
        InformationProtectionNotificationDaoHelper kept = new InformationProtectionNotificationDaoHelper();
        waitFor(() -> kept.queryCount() == 1 && !shade().contains(hidden));
        assertTrue(shade().contains(shown));
    }

    @Test
    public void popularSocialAppIsListedUnderItsGroupRows() {
        SpeedJobs.install("com.whatsapp", "WhatsApp");
        Activity screen = Robolectric.buildActivity(InformationProtectionActivity.class).setup().get();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter();
        List<String> rows = new ArrayList<>();
        waitFor(() -> {
            rows.clear();
            for (Object row : adapter.getData()) rows.add(((AppInfo) row).getItemType() + " " + ((AppInfo) row).getPackageName());
            return rows.contains("0 com.whatsapp");
        });
        // the Messenger and Social group rows head the list, above the app's row
        assertEquals(rows.toString(), "[2 null, 3 null]", rows.subList(0, Math.min(2, rows.size())).toString());
    }

    /** Waits for the app's row in the screen's list and taps it, as a person taps the row. */
    private static void tapRow(Activity screen, String pkg) {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        int[] pos = {-1};
        waitFor(() -> {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (pkg.equals(((AppInfo) adapter.getData().get(i)).getPackageName())) pos[0] = i;
            }
            return pos[0] >= 0;
        });
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        rv.findViewHolderForAdapterPosition(pos[0] + adapter.getHeaderLayoutCount()).itemView.performClick();
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && String.valueOf(((TextView) v).getText()).contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void waitFor(BooleanSupplier condition) {
        SpeedJobs.waitFor(condition);
    }
}
