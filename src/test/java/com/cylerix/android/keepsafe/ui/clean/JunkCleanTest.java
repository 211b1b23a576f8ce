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
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cylerix.android.keepsafe.data.model.AppCache;
import com.cylerix.android.keepsafe.data.model.GlobalTrash;
import com.cylerix.android.keepsafe.ui.largefile.LargeFileCleanActivity;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.skyunion.android.base.model.AppInfo;
import com.skyunion.android.base.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Junk scan, clean and result page; the large-file clean. Files live under the test's external storage. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    private File root;

    @Before
    public void setUp() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        TrashCleanGlobalManager.getInstance().reset();
        CleanUtils.getInstance().prepareScan();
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


    public static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
