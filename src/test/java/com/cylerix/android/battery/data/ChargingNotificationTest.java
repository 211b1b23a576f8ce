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

import com.android.skyunion.component.ComponentFactory;

import com.cylerix.android.battery.ui.BatteryMainActivity;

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
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(system()).getNotification(20200611);
        assertNotNull(n);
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
