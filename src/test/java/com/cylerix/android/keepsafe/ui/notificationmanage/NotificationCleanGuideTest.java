package com.cylerix.android.keepsafe.ui.notificationmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.SPHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanGuideTest {
    private NotificationCleanGuideActivity open() {
        return Robolectric.buildActivity(NotificationCleanGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationCleanGuideActivity.class)).setup().get();
    }

    /** Lets ButterKnife's click debouncer re-enable itself before the next test's click. */
    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutAccessTheButtonOpensTheListenerSettings() {
        NotificationCleanGuideActivity guide = open();
        guide.findViewById(R.id.btn_open).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", next.getAction());
        assertFalse(SPHelper.getInstance().getBoolean("notification_clean_switch_on", false));
    }

    @Test
    public void withAccessTheButtonTurnsTheCleanerOnAndOpensItsSettings() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                RuntimeEnvironment.getApplication().getPackageName() + "/com.cylerix.android.keepsafe.service.NotificationMonitorService");
        NotificationCleanGuideActivity guide = open();
        guide.findViewById(R.id.btn_open).performClick();
        assertTrue(SPHelper.getInstance().getBoolean("notification_clean_switch_on", false));
        assertEquals(NotificationCleanActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

}
