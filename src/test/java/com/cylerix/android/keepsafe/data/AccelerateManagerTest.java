package com.cylerix.android.keepsafe.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.skyunion.android.base.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When boost / cool / battery save scan again and when they show the "already optimized" result. */
@RunWith(RobolectricTestRunner.class)
public class AccelerateManagerTest {
    @Test
    public void aFinishedBoostSkipsTheNextScanOnlyForItsOwnJob() {
        assertTrue(AccelerateManager.shouldScanAccelerate());
        AccelerateManager.updateAccelerateTime();
        assertFalse(AccelerateManager.shouldScanAccelerate());
        assertFalse(AccelerateManager.isAccelerateAvailable());
        assertTrue(AccelerateManager.shouldScanCpu());
        assertTrue(AccelerateManager.shouldScanBattery());
    }

    @Test
    public void aResultOlderThanFiveMinutesScansAgain() {
        SPHelper.getInstance().putLong("accelerate_manager_battery_time",
                System.currentTimeMillis() - AccelerateManager.FRESH_MILLIS - 1);
        assertTrue(AccelerateManager.shouldScanBattery());
        AccelerateManager.onAccelerateClick();
        assertFalse(AccelerateManager.shouldScanBattery());
    }
}
