package com.cylerix.android.keepsafe.ui.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.data.AccelerateManager;
import com.cylerix.android.keepsafe.ui.battery.BatteryDetailADActivity;
import com.cylerix.android.keepsafe.ui.battery.BatteryDetailActivity;
import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity;
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog;
import com.ikeepapps.android.novasecurity.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Low-power mode from the home screen's low-power icon. */
@RunWith(RobolectricTestRunner.class)
public class LowPowerTest {
    @BeforeClass
    public static void servers() throws Exception {
        SpeedJobs.servers();
    }

    private static LowPowerActivity open() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        Activity home = SpeedJobs.home(0);
        assertTrue("low-power icon shown", home.findViewById(R.id.img_low_pow).isShown());
        SpeedJobs.tap(home.findViewById(R.id.img_low_pow));
        return SpeedJobs.next(home, LowPowerActivity.class);
    }

    private static void accessibilityOn() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, pkg + "/com.cylerix.android.keepsafe.service.AccelerationService");
    }

    @Test
    public void asksForAccessibilityThenGoesToTheBatterySaver() {
        LowPowerActivity low = open();
        SpeedJobs.tap(low.findViewById(R.id.btn_open));
        for (Intent i; (i = shadowOf(low).getNextStartedActivity()) != null; ) {
            assertNotEquals("permission asked first", new ComponentName(low, BatteryScanAndListActivity.class), i.getComponent());
        }
        assertTrue(low.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PermissonSingleDialog));

        accessibilityOn();
        SpeedJobs.tap(low.findViewById(R.id.btn_open));
        assertEquals(BatteryScanAndListActivity.class.getName(), shadowOf(low).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterARecentSaveShowsTheOptimizedResult() {
        accessibilityOn();
        AccelerateManager.onAccelerateClick();
        LowPowerActivity low = open();
        SpeedJobs.tap(low.findViewById(R.id.btn_open));
        BatteryDetailADActivity ad = SpeedJobs.next(low, BatteryDetailADActivity.class);
        BatteryDetailActivity detail = SpeedJobs.next(ad, BatteryDetailActivity.class);
        assertEquals(detail.getString(R.string.PowerSaving_Best), ((TextView) detail.findViewById(R.id.tvResult)).getText().toString());
    }
}
