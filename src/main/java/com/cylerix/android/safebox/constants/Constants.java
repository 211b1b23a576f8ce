package com.cylerix.android.safebox.constants;

/** Constants of the safe-box module. */
public final class Constants {

    private Constants() {
    }

    /** Name of the low-importance notification channel the safe-box jobs run their foreground notice in. */
    public static final class NOTIFIED_CHANNEL_NAME {
        public static final String channelName = "Safe box";

        private NOTIFIED_CHANNEL_NAME() {
        }
    }
}
