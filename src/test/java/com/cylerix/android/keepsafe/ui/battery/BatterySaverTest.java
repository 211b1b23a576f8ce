package com.cylerix.android.keepsafe.ui.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.ikeepapps.android.novasecurity.R;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The battery saver from its deep link (mode 8): scan, optimizing, result. */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {
    @BeforeClass
    public static void servers() throws Exception {
        SpeedJobs.servers();
    }

    @Test
    public void scanOptimizeAndShowHowManyAppsWereClosed() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SpeedJobs.install("com.example.music", "Music");
        SpeedJobs.install("com.example.video", "Video");

        BatteryScanAndListActivity list = SpeedJobs.next(SpeedJobs.home(8), BatteryScanAndListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvApps);
        SpeedJobs.waitFor(() -> rv.getChildCount() == 2);
        SpeedJobs.tap(list.findViewById(R.id.btnAccelerate));

        BatteryOptimizingActivity optimizing = SpeedJobs.next(list, BatteryOptimizingActivity.class);
        BatteryDetailActivity detail = SpeedJobs.next(optimizing, BatteryDetailActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(Arrays.asList("com.example.music", "com.example.video").contains(shadowOf(am).getBackgroundPackage()));
        assertEquals(detail.getString(R.string.PowerSaving_Closed, "2"), ((TextView) detail.findViewById(R.id.tvResult)).getText().toString());
    }
}
