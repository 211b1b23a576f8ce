package com.cylerix.android.keepsafe.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.NetworkTemplate;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.FlowType;
import com.cylerix.android.keepsafe.widget.FlowTypePop;
import com.ikeepapps.android.novasecurity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The data page ranks the apps by the traffic the test sets in the network stats. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FlowMonitoringTest.StatsManagerShadow.class, FlowMonitoringTest.StatsShadow.class})
public class FlowMonitoringTest {
    /** Network type to the {uid, bytes} rows its summary holds. */
    static final Map<Integer, List<long[]>> TRAFFIC = new HashMap<>();

    /** NetworkStatsManager whose summaries come from TRAFFIC. */
    @Implements(NetworkStatsManager.class)
    public static class StatsManagerShadow {
        @Implementation
        protected NetworkStats querySummary(int networkType, String subscriberId, long startTime, long endTime) {
            NetworkStats stats = ReflectionHelpers.callConstructor(NetworkStats.class,
                    ClassParameter.from(Context.class, null), ClassParameter.from(NetworkTemplate.class, null),
                    ClassParameter.from(int.class, 0), ClassParameter.from(long.class, startTime),
                    ClassParameter.from(long.class, endTime), ClassParameter.from(INetworkStatsService.class, null));
            ((StatsShadow) Shadow.extract(stats)).rows = TRAFFIC.getOrDefault(networkType, new ArrayList<>());
            return stats;
        }
    }

    /** NetworkStats that walks its rows, one bucket on the default network per row. */
    @Implements(NetworkStats.class)
    public static class StatsShadow {
        List<long[]> rows = new ArrayList<>();
        int next;

        @Implementation
        protected void __constructor__(Context context, NetworkTemplate template, int flags, long start, long end,
                                       INetworkStatsService service) {
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            if (next >= rows.size()) return false;
            long[] row = rows.get(next++);
            ReflectionHelpers.setField(bucket, "mUid", (int) row[0]);
            ReflectionHelpers.setField(bucket, "mRxBytes", row[1]);
            ReflectionHelpers.setField(bucket, "mTxBytes", 0L);
            ReflectionHelpers.setField(bucket, "mDefaultNetworkStatus", NetworkStats.Bucket.DEFAULT_NETWORK_YES);
            return true;
        }

        @Implementation
        protected boolean hasNextBucket() {
            return next < rows.size();
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }

    private static void install(String pkg, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void dayPageRanksAppsByMobileThenWifiTraffic() {
        install("com.example.video", "Video App", 10101);
        install("com.example.chat", "Chat App", 10102);
        List<long[]> mobile = new ArrayList<>();
        mobile.add(new long[] {10102, 1024 * 1024});
        mobile.add(new long[] {10101, 5 * 1024 * 1024});
        TRAFFIC.put(ConnectivityManager.TYPE_MOBILE, mobile);
        List<long[]> wifi = new ArrayList<>();
        wifi.add(new long[] {10101, 2 * 1024 * 1024});
        wifi.add(new long[] {10102, 8 * 1024 * 1024});
        TRAFFIC.put(ConnectivityManager.TYPE_WIFI, wifi);
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class,
                ReflectionHelpers.createNullProxy(INetworkStatsService.class));

        FlowMonitoringActivity page = Robolectric.buildActivity(FlowMonitoringActivity.class, new Intent()).setup().get();
        RankDailyFragment daily = (RankDailyFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RankDailyFragment).findFirst().orElseThrow(AssertionError::new);
        assertEquals("Video App", rankedNames(daily)[0]);
        assertEquals("Chat App", rankedNames(daily)[1]);
        // the day's total, 6 MB, heads the page
        assertEquals("6.00", ((TextView) page.findViewById(R.id.tv_flow)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_top).getVisibility());
        // the title bar's type picker names the type shown, and a tap opens the Mobile/Wi-Fi list
        TextView picker = page.findViewById(R.id.tv_flow_title);
        assertEquals(page.getString(com.android.skyunion.bonus.R.string.DataMonitoring_Mobiledata), picker.getText().toString());
        picker.performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof FlowTypePop);

        // the type picker's Wi-Fi item
        page.onFlowTypeSelected(new FlowType(com.android.skyunion.bonus.R.string.DataMonitoring_Wifidata,
                R.drawable.flow_ic_wifi2, R.drawable.flow_ic_wifi1));
        assertEquals("Chat App", rankedNames(daily)[0]);
        assertEquals("Video App", rankedNames(daily)[1]);
    }

    /** Waits for the page to finish ranking; the app names in rank order. */
    private static String[] rankedNames(RankFragment page) {
        for (int i = 0; i < 400 && !page.isLoadFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = (RecyclerView) page.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.tv_flow_app_name)).getText().toString();
        }
        assertEquals(2, names.length);
        return names;
    }
}
