package com.cylerix.android.keepsafe.ui.accelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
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
import org.robolectric.shadows.ShadowSettings;

/** Phone boost from the home screen's memory deep link. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {
    @BeforeClass
    public static void servers() throws Exception {
        SpeedJobs.servers();
    }

    @Test
    public void boostStopsTheChosenAppsAndShowsTheirCount() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // No usage access: the list holds the installed apps that can run, and the normal boost kills them.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        SpeedJobs.install("com.example.chat", "Chat");
        SpeedJobs.install("com.example.maps", "Maps");

        AccelerateScanAndListActivity list = SpeedJobs.next(SpeedJobs.home(2), AccelerateScanAndListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvApps);
        SpeedJobs.waitFor(() -> rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if ("Maps".contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) {
                SpeedJobs.tap(row.findViewById(R.id.iv_choose));
            }
        }
        SpeedJobs.tap(list.findViewById(R.id.btnAccelerate));

        AccelerateCleaningActivity cleaning = SpeedJobs.next(list, AccelerateCleaningActivity.class);
        AccelerateDetailActivity detail = SpeedJobs.next(cleaning, AccelerateDetailActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        assertEquals(1, detail.getIntent().getIntExtra("intent_param_amount_app", 0));
        String result = ((TextView) detail.findViewById(R.id.tvResult)).getText().toString();
        // one app stopped, with the freed size in its place
        String[] around = detail.getString(R.string.PhoneBoost_Result_FreeMemoryResult, 1, "\n").split("\n", -1);
        assertTrue(result, result.startsWith(around[0]) && result.endsWith(around[1]));
    }
}
