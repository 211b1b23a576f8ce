package com.cylerix.android.keepsafe.data;

/** RxBus event: the VIP automatic junk clean was switched on or off. */
public class AutoJunkFileCommand {
    private final boolean enabled;

    public AutoJunkFileCommand(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
