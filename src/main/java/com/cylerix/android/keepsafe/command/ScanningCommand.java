package com.cylerix.android.keepsafe.command;

/** RxBus event: the junk scanner is now reading this path. */
public class ScanningCommand {
    private final String path;

    public ScanningCommand(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
