package com.cylerix.android.battery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.skyunion.component.ComponentFactory;

import com.cylerix.android.battery.ui.BatteryMainActivity;
import com.cylerix.android.battery.util.CommonUtils;
import com.cylerix.android.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargingNotificationTest {
    private android.app.NotificationManager system() {
        Application app = RuntimeEnvironment.getApplication();
        return (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void chargingPostsANotificationThatOpensTheChargingScreen() {
        NotificationManager.INSTANCE.updateBattery(true, 40, 100, "30°C", 0, RuntimeEnvironment.getApplication());
        Notification n = shadowOf(system()).getNotification(20200611);
        assertNotNull(n);
        assertNotNull(n.contentIntent);
        assertEquals(BatteryMainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** As KeepLiveService starts the battery module: a charging broadcast posts the notification; a tap opens the screen. */
    @Test
    public void keepAliveStartOfTheBatteryModulePostsTheChargingNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentFactory.getInstance().getBatteryProvider().initBattery(app);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(system()).getNotification(20200611);
        assertNotNull(n);
        // time to full: 60 % of the capacity at the 1000 mA an AC charger gives
        int minutes = (int) (CommonUtils.getBatteryCapacity(app).doubleValue() * 60 / 100000 * 60);
        View view = n.contentView.apply(app, new FrameLayout(app));
        String hours = ((TextView) view.findViewById(R.id.tv_hour)).getText().toString();
        String mins = ((TextView) view.findViewById(R.id.tv_min)).getText().toString();
        assertEquals(minutes, (hours.isEmpty() ? 0 : Integer.parseInt(hours)) * 60 + Integer.parseInt(mins));
        n.contentIntent.send();
        assertEquals(BatteryMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpluggingRemovesIt() {
        NotificationManager.INSTANCE.updateBattery(true, 40, 100, "30°C", 0, RuntimeEnvironment.getApplication());
        NotificationManager.INSTANCE.updateBattery(false, 41, 100, "30°C", 0, RuntimeEnvironment.getApplication());
        assertNull(shadowOf(system()).getNotification(20200611));
    }
}
