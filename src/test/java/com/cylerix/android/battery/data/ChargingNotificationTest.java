package com.cylerix.android.battery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;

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

    @Test
    public void unpluggingRemovesIt() {
        NotificationManager.INSTANCE.updateBattery(true, 40, 100, "30°C", 0, RuntimeEnvironment.getApplication());
        NotificationManager.INSTANCE.updateBattery(false, 41, 100, "30°C", 0, RuntimeEnvironment.getApplication());
        assertNull(shadowOf(system()).getNotification(20200611));
    }
}
