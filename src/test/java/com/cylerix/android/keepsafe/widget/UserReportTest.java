package com.cylerix.android.keepsafe.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.UseReportManager;
import com.cylerix.android.keepsafe.service.AlarmReceiver;
import com.cylerix.android.keepsafe.ui.cleanreport.CleanReportListActivity;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The daily report the user_report alarm shows over the home screen. */
@RunWith(RobolectricTestRunner.class)
public class UserReportTest {
    private static final String LAUNCHER = "com.example.launcher";
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void alarmShowsTodaysReportOverTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // a zone where it is now 20:00-20:59, inside the report's 18:00-22:59 window
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (20 - utc.get(Calendar.HOUR_OF_DAY) + 24) % 24 + ":00"));
        // yesterday's figures as the app kept them, then today's two boosts
        SPHelper.getInstance().putString("use_report_content",
                "{\"usageTime\":" + (now - 86_400_000L) + ",\"lastUsedTime\":" + 300L * 1024 * 1024 + ",\"scanCount\":1}");
        UseReportManager.INSTANCE.recordScreenTime(200L * 1024 * 1024);
        UseReportManager.INSTANCE.recordScreenTime(100L * 1024 * 1024);

        ComponentName home = new ComponentName(LAUNCHER, LAUNCHER + ".Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(LAUNCHER, now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        ShadowSettings.setCanDrawOverlays(true);

        new AlarmReceiver().onReceive(app, new Intent("user_report"));

        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        View report = null;
        for (View v : wm.getViews()) if (v instanceof UserReportView) report = v;
        assertNotNull("the report is shown", report);
        ViewGroup rows = report.findViewById(R.id.vgContainer);
        UseReportContentViewItem boost = (UseReportContentViewItem) rows.getChildAt(1);
        assertEquals(app.getString(R.string.report_item_boost), boost.getTitleView().getText().toString());
        assertEquals(StorageUtil.convertStorage(300L * 1024 * 1024), boost.getSizeView().getText().toString());
        assertEquals(app.getString(R.string.report_item_times, 2), boost.getCountView().getText().toString());

        report.findViewById(R.id.tvViewDetail).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanReportListActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("intent_param_report_data"));
        // no app has a cache to report, so the detail page shows its empty picture
        Activity list = Robolectric.buildActivity(CleanReportListActivity.class, detail).setup().get();
        TextView empty = list.findViewById(R.id.vgEmptyView).findViewById(R.id.tv_content);
        assertFalse(empty.getCompoundDrawables()[1].getBounds().isEmpty());
    }
}
