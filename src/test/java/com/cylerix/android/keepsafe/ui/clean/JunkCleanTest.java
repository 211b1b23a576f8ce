package com.cylerix.android.keepsafe.ui.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.data.model.AppCache;
import com.cylerix.android.keepsafe.data.model.GlobalTrash;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.ui.largefile.LargeFileCleanActivity;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.google.gson.JsonParser;
import com.ikeepapps.android.novasecurity.R;
import com.ikeepapps.stub.server.StatisticsServer;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.model.AppInfo;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Junk scan, clean and result pages; the large-file clean. Files live under the test's external storage. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    private File root;

    @BeforeClass
    public static void servers() throws Exception {
        String start = new String(Files.readAllBytes(Paths.get("stubs/com/ikeepapps/stub/server/start.json")), "UTF-8");
        System.setProperty("webapi.base.url", new WebApiServer(0, JsonParser.parseString(start).getAsJsonObject()).start().url());
        System.setProperty("statistics.url", new StatisticsServer(null).start().url());
    }

    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();   // e.g. ButterKnife's click debouncer re-enables itself by a post
    }

    @Before
    public void setUp() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = clearStorage();
        TrashCleanGlobalManager.getInstance().reset();
        CleanUtils.getInstance().prepareScan();
        SPHelper.getInstance().putLong("last_clean_trash_time", 0L);
    }

    @Test
    public void homeScanThenCleanDeletesTheJunkAndShowsItsSize() throws Exception {
        File adFolder = write(new File(root, "games/.adcache/ad1.dat"), 4000).getParentFile();
        File apk = write(new File(root, "Download/old.apk"), 3500);
        File video = big(new File(root, "Movies/trip.mp4"));
        TrashListActivity list = start(TrashListActivity.class, openFromHome(4, TrashListActivity.class));
        waitFor(() -> list.presenter.getCleanState() == 2);
        list.findViewById(R.id.layout_func).performClick();
        Intent anim = shadowOf(list).getNextStartedActivity();
        assertEquals(TrashCleanAnimationActivity.class.getName(), anim.getComponent().getClassName());
        Activity cleaning = start(TrashCleanAnimationActivity.class, anim);
        Intent[] result = new Intent[1];
        waitFor(() -> (result[0] = shadowOf(cleaning).getNextStartedActivity()) != null);
        assertFalse(adFolder.exists());
        assertFalse(apk.exists());
        assertEquals(7500L, result[0].getLongExtra("intent_trash_result_size", 0));
        Activity page = start(TrashCleanResultActivity.class, result[0]);
        StorageSize size = StorageUtil.convertStorageSize(7500);
        String shown = ((TextView) page.findViewById(R.id.trash_size)).getText().toString();
        assertTrue(shown, shown.endsWith(" " + CleanUnitUtil.formatValue(size) + size.unit));
        assertTrue(System.currentTimeMillis() - SPHelper.getInstance().getLong("last_clean_trash_time", 0L) < 60000);

        // the result's Big files card opens the large-file page, whose scan runs though the junk scan ended stopped
        ViewGroup cards = page.findViewById(R.id.result_recommend_view);
        waitFor(() -> cards.getChildCount() > 0);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (page.getString(R.string.Featurerecommendation_BigFiles).contentEquals(((TextView) cards.getChildAt(i).findViewById(R.id.tv_detail)).getText())) {
                cards.getChildAt(i).findViewById(R.id.tv_confirm).performClick();
            }
        }
        int mode = shadowOf(page).getNextStartedActivity().getIntExtra("intent_param_mode", 0);
        LargeFileCleanActivity large = start(LargeFileCleanActivity.class, openFromHome(mode, LargeFileCleanActivity.class));
        waitFor(() -> large.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE && ((RecyclerView) large.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 1);
        assertTrue(video.exists());
        assertEquals(View.GONE, large.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void eachGroupBoxTakesItsGroupOutOnce() throws Exception {
        write(new File(root, "logs/run.log"), 300);
        for (int i = 0; i < 15; i++) {
            write(new File(root, "Download/old" + i + ".apk"), 500);   // a long APK group: the list scrolls
        }
        write(new File(root, "DCIM/.thumbnails/t.jpg"), 700);
        TrashListActivity list = start(TrashListActivity.class, new Intent());
        waitFor(() -> list.presenter.getCleanState() == 2);
        RecyclerView rv = list.findViewById(R.id.trash_recyclerview);
        java.util.Set<String> tapped = new java.util.HashSet<>();
        for (int end = 0; end < 2; end++) {                    // the groups shown at the top, then those at the bottom
            rv.scrollToPosition(end == 0 ? 0 : rv.getAdapter().getItemCount() - 1);
            for (boolean more = true; more; ) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the refresh and its animation
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 480, 600);
                more = false;
                for (int i = 0; i < rv.getChildCount() && !more; i++) {
                    TextView name = rv.getChildAt(i).findViewById(R.id.trash_type);
                    if (name != null && tapped.add(name.getText().toString())) {
                        rv.getChildAt(i).findViewById(R.id.choose_all).performClick();
                        more = true;
                    }
                }
            }
        }
        assertEquals(3, tapped.size());
        assertEquals(0L, list.presenter.getSelectedSize());
    }

    @Test
    public void cleanLessThanTenMinutesAgoOpensTheResultFromHome() {
        SPHelper.getInstance().putLong("last_clean_trash_time", System.currentTimeMillis() - 5 * 60 * 1000L);
        Intent result = openFromHome(4, TrashCleanResultActivity.class);
        assertEquals(0L, result.getLongExtra("intent_trash_result_size", -1));
    }

    @Test
    public void nothingFoundGoesStraightToTheExcellentResult() {
        TrashListActivity list = Robolectric.buildActivity(TrashListActivity.class, new Intent()).setup().get();
        Intent[] result = new Intent[1];
        waitFor(() -> (result[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(TrashCleanResultActivity.class.getName(), result[0].getComponent().getClassName());
        assertEquals(0L, result[0].getLongExtra("intent_trash_result_size", -1));
    }

    @Test
    public void failingSubScanStillEndsTheScan() {
        // A stored app-cache result whose app has no ApplicationInfo makes the cache group fail.
        AppInfo broken = new AppInfo("com.broken.app", "Broken", null);
        broken.cacheSize = 100;
        broken.cachePath = new File(root, "Android/data/com.broken.app/cache").getPath();
        broken.cachePathList.add(broken.cachePath);
        AppCache cache = new AppCache();
        cache.add(broken);
        GlobalTrash trash = new GlobalTrash();
        trash.appCache = cache;
        TrashCleanGlobalManager.getInstance().setTrash(trash);
        TrashListActivity list = Robolectric.buildActivity(TrashListActivity.class, new Intent()).setup().get();
        waitFor(() -> list.presenter.getCleanState() == 2 || shadowOf(list).peekNextStartedActivity() != null);
    }

    @Test
    public void leavingTheResultWithApksLeftOpensTheSecondPageWhichDeletesThem() throws Exception {
        File apk = write(new File(root, "Download/kept.apk"), 2000);
        GlobalTrash trash = new GlobalTrash();
        trash.uselessApk = CleanUtils.getInstance().scanUselessApk(false);
        TrashCleanGlobalManager.getInstance().setTrash(trash);
        // As the cleaning page opens it: from the junk card, 5000 bytes cleaned.
        Intent cleaned = new Intent().putExtra("extra_from", 2).putExtra("intent_trash_result_size", 5000L);
        Activity result = start(TrashCleanResultActivity.class, cleaned);
        result.onBackPressed();
        Intent second = shadowOf(result).getNextStartedActivity();
        assertEquals(TrashCleanResultADActivity.class.getName(), second.getComponent().getClassName());
        Activity page = start(TrashCleanResultADActivity.class, second);
        android.view.ViewGroup rows = page.findViewById(R.id.layout_app_clean_list);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        page.findViewById(R.id.tv_app_clean_delete).performClick();
        assertFalse(apk.exists());
    }

    @Test
    public void largeFileCardModeListsBigFilesAndDeletesThemAfterConfirmation() throws Exception {
        File video = big(new File(root, "Movies/trip.mp4"));
        LargeFileCleanActivity page = start(LargeFileCleanActivity.class, openFromHome(11, LargeFileCleanActivity.class));
        RecyclerView rv = page.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() > 1);       // the header, then the groups the scan found
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        String videos = page.getString(R.string.Largefile_video);
        for (int i = 0; i < rv.getChildCount(); i++) {                // all five kinds are listed; choose the videos
            TextView kind = rv.getChildAt(i).findViewById(R.id.trash_type);
            if (kind != null && videos.contentEquals(kind.getText())) {
                rv.getChildAt(i).findViewById(R.id.choose_all).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.btn_clean).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !video.exists());
        waitFor(page::isFinishing);                                  // nothing large is left
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Largefile_deletesuccessful, "1"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nullConfigRequestDuringAKeepAllCleanIsMergedAndServed() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");   // Environment.isExternalStorageManager() reads the first one
        File apk = write(new File(clearStorage(), "Download/old.apk"), 3500);
        SPHelper.getInstance().putLong("last_scanning_time", 0L);   // the first request starts a scan
        TrashCleanKeepConfig keep = new TrashCleanKeepConfig();
        keep.keepAll = true;                                        // as the automatic clean asks
        long[] cleaned = {-1, -1};
        TrashCleanGlobalManager.getInstance().clean(storeIn(cleaned, 0), keep);
        TrashCleanGlobalManager.getInstance().clean(storeIn(cleaned, 1), null);   // as the home widget asks
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> cleaned[0] >= 0 && cleaned[1] >= 0);
        assertEquals(3500L, cleaned[1]);                            // the null config keeps nothing: the APK goes too
        assertFalse(apk.exists());
    }

    /** A clean request's callback that stores the bytes it is told were cleaned in into[slot]. */
    private static TrashCleanGlobalManager.CleanCallback storeIn(long[] into, int slot) {
        return new TrashCleanGlobalManager.CleanCallback() {
            @Override
            public void onCleaned(long s) {
                into[slot] = s;
            }

            @Override
            public void onCleanError(Throwable e) {
                throw new AssertionError(e);
            }
        };
    }

    /** Opens home with a launch mode (as notifications and result cards do); returns the page it starts. */
    public static Intent openFromHome(int mode, Class<? extends Activity> expected) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intent_param_mode", mode);
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(expected.getName()));
        return next[0];
    }

    /** Empties the test's external storage (it outlives a test) and returns it. */
    public static File clearStorage() {
        File root = Environment.getExternalStorageDirectory();
        deleteAll(root);
        root.mkdirs();
        return root;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static File big(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(CleanUtils.LARGE_FILE_MIN_SIZE + 1000);
        }
        return file;
    }

    public static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    public static void waitFor(BooleanSupplier condition) {
        SpeedJobs.waitFor(condition);
    }
}
