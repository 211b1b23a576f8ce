package com.cylerix.android.keepsafe.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylerix.android.keepsafe.util.WifiAdmin;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the Wi-Fi safety check: encryption from capabilities, ARP spoofing of the gateway, DNS servers. */
@RunWith(RobolectricTestRunner.class)
public class WifiSafeguardPresenterTest {
    @Test
    public void encryptionArpAndDnsRules() {
        assertEquals(WifiAdmin.SECURITY_NONE, WifiSafeguardPresenter.securityOfCapabilities("[ESS]"));
        assertEquals(WifiAdmin.SECURITY_WEP, WifiSafeguardPresenter.securityOfCapabilities("[WEP][ESS]"));
        assertEquals(WifiAdmin.SECURITY_PSK, WifiSafeguardPresenter.securityOfCapabilities("[WPA2-PSK-CCMP][ESS]"));

        Map<String, String> arp = new HashMap<>();
        arp.put("192.168.1.1", "aa:bb:cc:dd:ee:01");
        arp.put("192.168.1.20", "aa:bb:cc:dd:ee:20");
        assertFalse(WifiSafeguardPresenter.isArpSpoofed(arp, "192.168.1.1"));
        arp.put("192.168.1.66", "aa:bb:cc:dd:ee:01"); // another host claims the gateway's MAC
        assertTrue(WifiSafeguardPresenter.isArpSpoofed(arp, "192.168.1.1"));
        assertFalse(WifiSafeguardPresenter.isArpSpoofed(arp, null));

        assertTrue(WifiSafeguardPresenter.isDnsSafe(Arrays.asList("192.168.1.1", "8.8.8.8"), "192.168.1.1"));
        assertFalse(WifiSafeguardPresenter.isDnsSafe(Collections.singletonList("45.77.1.2"), "192.168.1.1"));
    }
}
