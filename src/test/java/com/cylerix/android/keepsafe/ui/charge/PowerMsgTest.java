package com.cylerix.android.keepsafe.ui.charge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.cylerix.android.keepsafe.receiver.BatteryReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The charging detail page shows the figures of the last battery broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PowerMsgTest {
    @Test
    public void batteryBroadcastFillsTheChargingDetail() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        new BatteryReceiver().onReceive(RuntimeEnvironment.getApplication(), battery);

        PowerMsgActivity page = Robolectric.buildActivity(PowerMsgActivity.class, new Intent()).setup().get();
        assertEquals("64", ((TextView) page.findViewById(com.cylerix.android.keepsafe.R.id.tv_num)).getText().toString());
        assertEquals("31.5℃", ((TextView) page.findViewById(com.cylerix.android.keepsafe.R.id.desc_3)).getText().toString());
        assertEquals("4.1V", ((TextView) page.findViewById(com.cylerix.android.keepsafe.R.id.desc_4)).getText().toString());
    }
}
