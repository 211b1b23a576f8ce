package com.android.skyunion.statistics;

/** Process-wide flags read by the statistics and notification code. */
public class Constants {
    /** The battery notification is on screen. */
    public static boolean batteryNotificationShowing = false;
    /** The user turned the app's notifications off. */
    public static boolean notificationDisabled = false;
    /** The splash screen ran in this process. */
    public static boolean appLaunched = false;
    /** The main page is open. */
    public static boolean mainPageOpened = false;

    private Constants() {
    }
}
