package com.cylerix.android.keepsafe.constants;

/**
 * Test switch. In test mode the app uses short intervals and thresholds (alarms every few
 * seconds instead of hours, a 15 s instead of a 15 min usage window, a month-long report window).
 * It is on when the JVM/system property {@code keepsafe.test_mode} is "true".
 */
public final class TestConstants {

    public static final String PROPERTY = "keepsafe.test_mode";

    private TestConstants() {
    }

    public static boolean isTestMode() {
        return Boolean.parseBoolean(System.getProperty(PROPERTY, "false"));
    }
}
