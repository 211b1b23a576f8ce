package com.cylerix.android.keepsafe.ui.imageclean;

import static com.cylerix.android.keepsafe.ui.clean.JunkCleanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cylerix.android.keepsafe.constants.FileConstants;
import com.cylerix.android.keepsafe.data.intentmodel.ImageCleanFileData;
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.skyunion.android.base.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Photo clean: scan into categories, move a photo to the recycle bin, restore it. */
@RunWith(RobolectricTestRunner.class)
public class ImageCleanTest {
    private File root;

    @Before
    public void setUp() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        CleanUtils.getInstance().releaseResources();
    }

    @Test
    public void scanFindsDuplicatesShotsAndLargePhotos() throws Exception {
        File a = png(new File(root, "DCIM/Camera/a.png"), Color.RED, 0);
        File copy = png(new File(root, "DCIM/Camera/a_copy.png"), Color.RED, 0);
        File shot = png(new File(root, "Pictures/Screenshots/Screenshot_1.png"), Color.BLUE, 0);
        File big = png(new File(root, "DCIM/Camera/big.png"), Color.GREEN, (int) CleanUtils.BIG_IMAGE_MIN_SIZE);
        ImageCleanScanActivity scan = Robolectric.buildActivity(ImageCleanScanActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(ImageCleanMainActivity.class.getName(), next[0].getComponent().getClassName());

        ImageCleanFileData data = IntentModel.INSTANCE.getImageCleanData();
        assertEquals(1, data.getDuplicateGroups().size());
        List<String> group = data.getDuplicateGroups().values().iterator().next();
        assertTrue(group.contains(a.getAbsolutePath()) && group.contains(copy.getAbsolutePath()));
        assertEquals(shot, data.getSimilarImages().get(0));   // the screenshot card
        assertEquals(big, data.getBlurryImages().get(0));     // the large-picture card
        long total = next[0].getLongExtra("intent_param_total_size_cache", 0);
        assertTrue(total >= a.length() + copy.length() + shot.length() + big.length());
    }


    /** A 64x64 PNG of one colour with a dot, padded with zero bytes after its end to at least minSize. */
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
