package com.cylerix.android.keepsafe.data;

/** EventBus event: a boost released this much RAM (MB). */
public class CleanedRam {
    private final int ram;

    public CleanedRam(int ram) {
        this.ram = ram;
    }

    public int getRam() {
        return ram;
    }
}
