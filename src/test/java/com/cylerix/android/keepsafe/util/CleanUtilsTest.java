package com.cylerix.android.keepsafe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.cylerix.android.keepsafe.data.model.AdTotalTrash;
import com.cylerix.android.keepsafe.data.model.BaseAdModel;
import com.cylerix.android.keepsafe.data.model.LargeFiles;
import com.cylerix.android.keepsafe.data.model.UninstallResidual;
import com.cylerix.android.keepsafe.data.model.UselessApk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The junk, large-file and photo rules of the cleaning engine, on files under the test's storage. */
@RunWith(RobolectricTestRunner.class)
public class CleanUtilsTest {
    private File root;
    private final CleanUtils utils = CleanUtils.getInstance();

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory();
        utils.prepareScan();
        utils.releaseResources();
    }

    @Test
    public void junkRulesFindResidualAdLogTempAndApkFilesAndCleanPathDeletesThem() throws Exception {
        File residual = write(new File(root, "Android/data/com.gone.app/files/a.bin"), 4000);
        write(new File(root, "Android/data/" + org.robolectric.RuntimeEnvironment.getApplication().getPackageName() + "/x.bin"), 10);
        write(new File(root, "games/.adcache/ad1.dat"), 300);
        write(new File(root, "logs/run.log"), 200);
        write(new File(root, "tmp/part.tmp"), 100);
        File apk = write(new File(root, "Download/old.apk"), 3000);
        write(new File(root, "Documents/notes.txt"), 50);

        UninstallResidual left = utils.scanUninstallResidual(root.getPath(), Collections.emptyList(), false);
        assertEquals(1, left.getFileList().size());
        assertEquals(4000, left.getTotalSize());
        AdTotalTrash ads = utils.scanAdTrash(false);
        assertEquals(600, ads.getTotalSize());
        for (BaseAdModel model : ads.getAdList()) {
            assertEquals(model.getType() == 3 ? 300 : model.getType() == 31 ? 200 : 100, model.getTotalSize());
        }
        UselessApk apks = utils.scanUselessApk(false);
        assertEquals(apk.getPath(), apks.getApkList().get(0).getPath());
        assertFalse(apks.getApkList().get(0).isInstalled());

        assertEquals(4000, utils.cleanPath(residual.getParentFile().getParent()));
        assertFalse(residual.exists());
        assertEquals(0, utils.getTrashSize(true) - 3000 - 600);
    }

    @Test
    public void largeFilesAreSortedByKindAndSmallOnesLeftOut() throws Exception {
        big(new File(root, "Movies/a.mp4"));
        big(new File(root, "Music/b.mp3"));
        big(new File(root, "Backup/c.zip"));
        write(new File(root, "Movies/small.mp4"), 1000);
        LargeFiles files = utils.getLargeFiles(false);
        assertEquals(1, files.getVideoList().size());
        assertEquals(1, files.getAudioList().size());
        assertEquals(1, files.getOtherList().size());
        assertEquals(3 * (CleanUtils.LARGE_FILE_MIN_SIZE + 1), files.getTotalSize());
    }

    @Test
    public void scansStartedAfterAStopRunUnstopped() throws Exception {
        big(new File(root, "Movies/a.mp4"));
        write(new File(root, "Download/old.apk"), 3000);
        write(new File(root, "logs/run.log"), 200);
        utils.stopScan();                                      // as every junk scan ends
        assertEquals(1, utils.getLargeFiles(false).getVideoList().size());
        assertEquals(1, utils.getApkTrash(false).getFileList().size());
        assertEquals(200, utils.scanAdTrash(false).getTotalSize());
    }

    @Test
    public void photoScanGroupsCopiesAndFindsShotsAndLargePhotos() throws Exception {
        File a = png(new File(root, "DCIM/Camera/a.png"), Color.RED, 0);
        File copy = png(new File(root, "DCIM/Camera/a_copy.png"), Color.RED, 0);
        File shot = png(new File(root, "Pictures/Screenshots/Screenshot_1.png"), Color.BLUE, 0);
        File large = png(new File(root, "DCIM/Camera/big.png"), Color.GREEN, (int) CleanUtils.BIG_IMAGE_MIN_SIZE);
        File thumb = png(new File(root, "DCIM/.thumbnails/t.png"), Color.GRAY, 0);
        utils.startScan();
        Map<String, List<String>> repeats = utils.getRepeatFiles();
        assertEquals(1, repeats.size());
        assertTrue(repeats.values().iterator().next().containsAll(java.util.Arrays.asList(a.getPath(), copy.getPath())));
        assertEquals(Collections.singletonList(shot), utils.getScreenshotFiles());
        assertEquals(Collections.singletonList(large), utils.getBigFiles());
        assertEquals(Collections.singletonList(thumb), utils.getThumbFiles());
        assertEquals(thumb.length(), utils.scanDcimThumbnails().getTotalSize());
        assertEquals(a.getPath(), CleanUtils.decodeName(CleanUtils.encodeName(a.getPath())));
    }

    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    static void big(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(CleanUtils.LARGE_FILE_MIN_SIZE + 1);
        }
    }

    /** A 64x64 PNG of one colour with a dot, padded after its end to at least minSize bytes. */
    static File png(File file, int color, int minSize) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.setPixel(10, 10, Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (file.length() < minSize) {
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(new byte[(int) (minSize - file.length())]);
            }
        }
        return file;
    }
}
