package com.cylerix.android.keepsafe.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.ui.dialog.CommonBomTipDialog;
import com.cylerix.android.keepsafe.ui.dialog.WifiDeviceInfoDialog;
import com.ikeepapps.android.novasecurity.R;
import com.ikeepapps.stub.server.SpeedTestServer;
import com.skyunion.android.base.utils.SPHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The Wi-Fi status page, the LAN device list and the speed test, on a Wi-Fi state the test sets. */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
    private static final String SSID = "HomeNet";
    private WifiManager wifi;

    @Before
    public void connect() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID("aa:bb:cc:00:00:01");
        shadowOf(info).setNetworkId(7);
        shadowOf(wifi).setConnectionInfo(info);
        File arp = new File(app.getCacheDir(), "arp");
        Files.write(arp.toPath(), ("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "192.168.1.20     0x1         0x2         f0:18:98:12:34:56     *        wlan0\n"
                + "192.168.1.30     0x1         0x2         02:11:22:33:44:55     *        wlan0\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("arp.table.path", arp.getPath());
    }

    @After
    public void clearSettings() {
        System.clearProperty("arp.table.path");
        System.clearProperty("speedtest.url");
    }

    private void scanResult(String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = SSID;
        r.BSSID = "aa:bb:cc:00:00:01";
        r.capabilities = capabilities;
        shadowOf(wifi).setScanResults(Collections.singletonList(r));
    }

    @Test
    public void openNetworkIsShownAsRiskAndDisconnectDropsIt() {
        scanResult("[ESS]");
        SPHelper.getInstance().putLong(SSID, 2048L); // a speed measured before: no new download
        wifi.enableNetwork(7, false);
        WifiStatusActivity page = Robolectric.buildActivity(WifiStatusActivity.class, new Intent()).setup().get();
        TextView status = page.findViewById(R.id.tv_wifi_status);
        waitFor(() -> status.getText().length() > 0);
        assertEquals(SSID, ((TextView) page.findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals(page.getString(com.android.skyunion.bonus.R.string.text_risk), status.getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_reddot)).getText().toString());

        CommonBomTipDialog danger = (CommonBomTipDialog) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommonBomTipDialog).findFirst().orElseThrow(AssertionError::new);
        danger.getView().findViewById(com.cylerix.android.keepsafe.R.id.btn_submit).performClick();
        assertFalse(shadowOf(wifi).isNetworkEnabled(7));
        assertTrue(page.isFinishing());
    }

    @Test
    public void encryptedNetworkIsShownAsSafe() {
        scanResult("[WPA2-PSK-CCMP][ESS]");
        SPHelper.getInstance().putLong(SSID, 2048L);
        WifiStatusActivity page = Robolectric.buildActivity(WifiStatusActivity.class, new Intent()).setup().get();
        TextView status = page.findViewById(R.id.tv_wifi_status);
        waitFor(() -> status.getText().length() > 0);
        assertEquals(page.getString(com.android.skyunion.bonus.R.string.text_safe), status.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_close_wifi).getVisibility());
    }

    /** The device rows of the list, in order. */
    private static List<View> deviceRows(WifiShareInfoActivity list) {
        RecyclerView rv = list.findViewById(R.id.rvWifiShareInfo);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.tvDevice) != null) rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lanListShowsThePhoneTheGatewayAndTheArpDevicesWithVendorAndKeepsAName() {
        // opened from the status page's "devices" button (openActivity with a plain intent)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WifiShareInfoActivity.class);
        WifiShareInfoActivity list = Robolectric.buildActivity(WifiShareInfoActivity.class, open).setup().get();
        List<View> rows = deviceRows(list);
        assertEquals(4, rows.size());
        assertEquals(list.getString(R.string.text_my_device), text(rows.get(0), R.id.tvDevice));
        assertEquals("WIFI AP", text(rows.get(1), R.id.tvDevice));
        assertEquals("Apple", text(rows.get(2), R.id.tvDevice)); // f0:18:98 in mac.json
        assertEquals(list.getString(R.string.text_unknown_device), text(rows.get(3), R.id.tvDevice));
        assertEquals("192.168.1.30", text(rows.get(3), R.id.tvIp));
        assertTrue(((TextView) list.findViewById(R.id.tvDescription)).getText().toString().contains("3"));

        rows.get(3).findViewById(R.id.ll_wifi_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WifiDeviceInfoDialog rename = (WifiDeviceInfoDialog) list.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WifiDeviceInfoDialog).findFirst().orElseThrow(AssertionError::new);
        ((EditText) rename.getView().findViewById(R.id.etDeviceName)).setText("Printer");
        rename.getView().findViewById(R.id.btnDeviceConfirm).performClick();
        list.finish(); // stops its 5 s refresh timer

        WifiShareInfoActivity again = Robolectric.buildActivity(WifiShareInfoActivity.class, open).setup().get();
        assertEquals("Printer", text(deviceRows(again).get(3), R.id.tvDevice));
        again.finish();
    }

    @Test
    public void speedTestMeasuresTheLocalServersFile() throws Exception {
        SpeedTestServer server = new SpeedTestServer(0, 1024 * 1024, 512 * 1024).start();
        try {
            System.setProperty("speedtest.url", server.url());
            Intent open = new Intent(RuntimeEnvironment.getApplication(), WifiShareInfoActivity.class);
            WifiShareInfoActivity devices = Robolectric.buildActivity(WifiShareInfoActivity.class, open).setup().get();
            devices.findViewById(R.id.btnSpeedTest).performClick();
            Intent next = shadowOf(devices).getNextStartedActivity();
            assertEquals(WifiSpeedActivity.class.getName(), next.getComponent().getClassName());

            WifiSpeedActivity page = Robolectric.buildActivity(WifiSpeedActivity.class, next).setup().get();
            assertEquals(SSID, ((TextView) page.findViewById(R.id.tv_ssid)).getText().toString());
            waitFor(() -> SPHelper.getInstance().getLong(SSID, 0L) > 0);
            assertEquals(1, server.downloads());
            assertEquals(1024 * 1024, server.bytesSent());
            assertTrue(((TextView) page.findViewById(R.id.tv_speed_postfix)).getText().toString().endsWith("/s"));
            devices.finish();
        } finally {
            server.stop();
        }
    }

    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 600) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
