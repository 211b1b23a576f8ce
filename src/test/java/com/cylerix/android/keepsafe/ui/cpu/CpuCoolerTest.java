package com.cylerix.android.keepsafe.ui.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.ikeepapps.android.novasecurity.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/** The CPU cooler from its deep link (mode 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h760dp")   // a phone-sized screen: the gauge and both rows fit
public class CpuCoolerTest {
    @BeforeClass
    public static void servers() throws Exception {
        SpeedJobs.servers();
    }

    @Test
    public void listIsShownBeforeCoolingThenTheChosenAppIsStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 420)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        for (String pkg : new String[] {"com.example.news", "com.example.shop"}) {
            SpeedJobs.install(pkg, pkg.equals("com.example.news") ? "News" : "Shop");
            shadowOf(usage).addEvent(pkg, System.currentTimeMillis() - 60_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        }

        CPUScanAndListActivity list = SpeedJobs.next(SpeedJobs.home(7), CPUScanAndListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvApps);
        SpeedJobs.waitFor(() -> rv.getChildCount() == 2);
        for (Intent i; (i = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertNotEquals("nothing cooled before the user taps Cool", new ComponentName(list, CPUCoolingActivity.class), i.getComponent());
        }
        for (int i = 0; i < 2; i++) {
            View row = rv.getChildAt(i);
            if ("Shop".contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) {
                SpeedJobs.tap(row.findViewById(R.id.iv_choose));
            }
        }
        SpeedJobs.tap(list.findViewById(R.id.btnAccelerate));

        CPUCoolingActivity cooling = SpeedJobs.next(list, CPUCoolingActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        SpeedJobs.waitFor(() -> "com.example.news".equals(shadowOf(am).getBackgroundPackage()));
        CPUDetailActivity detail = SpeedJobs.next(cooling, CPUDetailActivity.class);
        assertEquals(1, detail.getIntent().getIntExtra("intent_param_appnum", 0));
        assertEquals(detail.getString(R.string.CPUCooling_Content2), ((TextView) detail.findViewById(R.id.tvResult)).getText().toString());
    }
}
