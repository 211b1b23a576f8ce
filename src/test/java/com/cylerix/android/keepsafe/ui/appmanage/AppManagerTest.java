package com.cylerix.android.keepsafe.ui.appmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The app manager, its APK tab and the uninstall prompt, with packages the test installs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppManagerTest.SizedStorageStats.class)
public class AppManagerTest {
    private static final long MB = 1024 * 1024;
    private Application app;

    /** The system's per-app storage figures (Robolectric has none for an uid). */
    @Implements(StorageStatsManager.class)
    public static class SizedStorageStats extends ShadowStorageStatsManager {
        static final Map<Integer, Long> SIZES = new HashMap<>();

        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            StorageStats stats = new StorageStats();
            stats.codeBytes = SIZES.getOrDefault(uid, 0L);
            return stats;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    }

    /** Installs a package as the system does, with its broadcast. */
    private void install(String pkg, String label, int uid, long size) {
        PackageInfo info = packageInfo(pkg, label);
        info.applicationInfo.uid = uid;
        SizedStorageStats.SIZES.put(uid, size);
        shadowOf(app.getPackageManager()).installPackage(info);
        broadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    private void uninstall(String pkg) {
        shadowOf(app.getPackageManager()).deletePackage(pkg);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
    }

    private void broadcast(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PackageInfo packageInfo(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static String size(long bytes) {
        StorageSize s = StorageUtil.convertStorageSize(bytes);
        return CleanUnitUtil.formatValue(s) + s.unit;
    }

    @Test
    public void listsInstalledAppsWithSizesAndUninstallRemovesOne() {
        install("com.example.notes", "Notes", 10101, 5 * MB);
        install("com.example.game", "Game", 10102, 3 * MB);
        AppManageActivity activity = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        waitFor(() -> page(activity, AppManageFragment.class) != null
                && rows(page(activity, AppManageFragment.class).mRecyclerView).size() == 2);
        AppManageFragment list = page(activity, AppManageFragment.class);
        assertTrue(rows(list.mRecyclerView).get(0).contains("Notes") || rows(list.mRecyclerView).get(1).contains("Notes"));
        assertTrue(String.join("|", rows(list.mRecyclerView)).contains(size(5 * MB)));
        assertEquals(size(8 * MB), list.mTvSize.getText().toString());

        // Choose Notes, uninstall: the system screen opens; once the package is gone the list updates.
        View notes = row(list.mRecyclerView, "Notes");
        notes.performClick();
        list.mBtnUninstall.performClick();
        Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());
        uninstall("com.example.notes");
        shadowOf(activity).receiveResult(delete, Activity.RESULT_OK, null);
        waitFor(() -> rows(list.mRecyclerView).size() == 1);
        assertTrue(rows(list.mRecyclerView).get(0).contains("Game"));
        assertEquals(size(3 * MB), list.mTvSize.getText().toString());
    }

    @Test
    public void tabsStayReachableAboveALongList() {
        for (int i = 0; i < 8; i++) install("com.example.app" + i, "App " + i, 10200 + i, MB);
        AppManageActivity activity = Robolectric.buildActivity(AppManageActivity.class).setup().get();
        waitFor(() -> page(activity, AppManageFragment.class) != null
                && rows(page(activity, AppManageFragment.class).mRecyclerView).size() >= 8);
        View root = activity.getWindow().getDecorView();   // a short phone: the list is longer than it
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 540, 400);
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertTrue(tabs.getHeight() > 0);
        tabs.getTabAt(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void apkTabSplitsInstalledFromNotInstalledFiles() throws Exception {
        install("com.example.notes", "Notes", 10101, MB);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        apk(new File(dir, "notes.apk"), packageInfo("com.example.notes", "Notes"));
        apk(new File(dir, "other.apk"), packageInfo("com.example.other", "Other"));
        Intent intent = new Intent(app, AppManageActivity.class).putExtra("TAG_IS_GO_APK", true);
        AppManageActivity activity = Robolectric.buildActivity(AppManageActivity.class, intent).setup().get();
        waitFor(() -> page(activity, ApkManageFragment.class) != null
                && rows(page(activity, ApkManageFragment.class).mRecyclerView).size() == 4);
        List<String> rows = rows(page(activity, ApkManageFragment.class).mRecyclerView);
        assertTrue(rows.get(0).contains(app.getString(R.string.Softwaremanagement_installed)));
        assertTrue(rows.get(1).contains("Notes"));
        assertTrue(rows.get(2).contains(app.getString(R.string.Softwaremanagement_uninstall1)));
        assertTrue(rows.get(3).contains("Other"));
    }

    private void apk(File file, PackageInfo info) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
    }

    @Test
    public void uninstallPostsThePromptWhoseTapOpensTheJunkClean() throws Exception {
        install("com.example.game", "Game", 10102, MB);
        uninstall("com.example.game");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification prompt = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(prompt.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Game"));
        prompt.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(4, next.getIntExtra("intent_param_mode", -1));
    }

    /** The text of each list row, in order. */
    private static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i), new StringBuilder()).toString());
        return rows;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new StringBuilder()).toString().contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static void waitFor(BooleanSupplier condition) {
        SpeedJobs.waitFor(condition);
    }
}
