package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi facts and switches the Wi-Fi screens use, over {@link WifiManager}.
 */
public class WifiAdmin {
    /** Security types returned by {@link #getSecurityType}: 1 is an open network. */
    public static final int SECURITY_UNKNOWN = 0;
    public static final int SECURITY_NONE = 1;
    public static final int SECURITY_WEP = 2;
    public static final int SECURITY_PSK = 3;
    public static final int SECURITY_EAP = 4;

    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public void openWifi() {
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** Connected to an access point: a network id and a known SSID. */
    public boolean isWifiConnected() {
        WifiInfo info = getConnectionInfo();
        return isWifiEnabled() && info != null && info.getNetworkId() != -1 && getSsid() != null;
    }

    /** SSID of the current network without the quotes, or null when not connected. */
    public String getSsid() {
        WifiInfo info = getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = stripQuotes(info.getSSID());
        if (TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(info.getSSID()) || "<unknown ssid>".equals(ssid)) {
            return null;
        }
        return ssid;
    }

    /** The saved configuration of the network named ssid, or null. */
    public WifiConfiguration getWifiConfiguration(String ssid) {
        if (wifiManager == null || ssid == null) {
            return null;
        }
        List<WifiConfiguration> configs;
        try {
            configs = wifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            return null;
        }
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (ssid.equals(stripQuotes(config.SSID))) {
                return config;
            }
        }
        return null;
    }

    /** {@link #SECURITY_NONE} for an open network, else the kind of key it asks for. */
    public static int getSecurityType(WifiConfiguration config) {
        if (config == null) {
            return SECURITY_UNKNOWN;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        if (config.wepKeys != null) {
            for (String key : config.wepKeys) {
                if (key != null) {
                    return SECURITY_WEP;
                }
            }
        }
        if (config.wepTxKeyIndex != 0 || config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)) {
            return SECURITY_WEP;
        }
        return SECURITY_NONE;
    }

    /** The IPv4 address of this device on Wi-Fi as the int Android reports (0 when none). */
    public int getIpAddress() {
        WifiInfo info = getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    /** The gateway's IPv4 address in dotted form, or "" when unknown. */
    public String getGatewayIp() {
        if (wifiManager == null) {
            return "";
        }
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        return dhcp == null || dhcp.gateway == 0 ? "" : intToIp(dhcp.gateway);
    }

    public void disconnect(int netId) {
        if (wifiManager != null) {
            wifiManager.disableNetwork(netId);
            wifiManager.disconnect();
        }
    }

    /** True when ssid is the strongest network of the last scan. */
    public boolean isRecommendedWifi(String ssid) {
        if (wifiManager == null || TextUtils.isEmpty(ssid)) {
            return false;
        }
        List<ScanResult> results;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            return false;
        }
        ScanResult best = null;
        if (results != null) {
            for (ScanResult r : results) {
                if (!TextUtils.isEmpty(r.SSID) && (best == null || r.level > best.level)) {
                    best = r;
                }
            }
        }
        return best != null && ssid.equals(best.SSID);
    }

    /** This device's IPv4 address: the Wi-Fi one when connected, else the first non-loopback one. */
    public static String getLocalIp(Context context) {
        int ip = new WifiAdmin(context).getIpAddress();
        if (ip != 0) {
            return intToIp(ip);
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces readable
        }
        return "";
    }

    /** Android stores IPv4 addresses little-endian in an int. */
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    private static String stripQuotes(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
