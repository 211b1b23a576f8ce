package com.cylerix.android.keepsafe.command;

/**
 * RxBus event from WifiBroadcastReceiver. type is one of "type_wifi_enabled",
 * "type_wifi_disabled", "type_wifi_connected", "type_wifi_disconnected",
 * "type_scan_results_available".
 */
public class WifiStateCommand {
    private final String type;

    public WifiStateCommand(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
