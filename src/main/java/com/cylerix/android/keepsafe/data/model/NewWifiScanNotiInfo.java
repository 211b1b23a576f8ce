package com.cylerix.android.keepsafe.data.model;

/**
 * A Wi-Fi network (by its IP address) for which the "new Wi-Fi, scan it" notice was enabled, and
 * the day (TimeUtil.getCurrentDate()) that was done. Saved as a JSON array.
 */
public class NewWifiScanNotiInfo {
    private int ip;
    private String date;

    public NewWifiScanNotiInfo(int ip, String date) {
        this.ip = ip;
        this.date = date;
    }

    public int getIp() {
        return ip;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
