package com.cylerix.android.keepsafe.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ScreenOnReceiverTest {
    private List<Intent> sentAfter(String action) {
        Application app = RuntimeEnvironment.getApplication();
        new ScreenOnReceiver().onReceive(app, new Intent(action));
        return Shadows.shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void screenOnAsksForTheAutoCheck() {
        List<Intent> sent = sentAfter(Intent.ACTION_SCREEN_ON);
        assertEquals(1, sent.size());
        assertEquals("auto_check", sent.get(0).getAction());
    }

    @Test
    public void screenOffCancelsTheRamRomCheck() {
        assertEquals("ram_rom_cancel", sentAfter(Intent.ACTION_SCREEN_OFF).get(0).getAction());
    }
}
