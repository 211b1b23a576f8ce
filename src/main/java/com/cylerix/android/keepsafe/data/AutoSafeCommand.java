package com.cylerix.android.keepsafe.data;

/** RxBus event: the VIP automatic security scan was switched on or off. */
public class AutoSafeCommand {
    private final boolean enabled;

    public AutoSafeCommand(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
