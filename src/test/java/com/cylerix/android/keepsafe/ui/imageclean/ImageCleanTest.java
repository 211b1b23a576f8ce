package com.cylerix.android.keepsafe.ui.imageclean;

import static com.cylerix.android.keepsafe.ui.clean.JunkCleanTest.openFromHome;
import static com.cylerix.android.keepsafe.ui.clean.JunkCleanTest.start;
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.constants.FileConstants;
import com.cylerix.android.keepsafe.data.intentmodel.ImageCleanFileData;
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel;
import com.cylerix.android.keepsafe.ui.clean.JunkCleanTest;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanResultADActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanResultActivity;
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteTipDialog;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.widget.ImageCleanItemView;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.coustom.view.PTitleBarView;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Photo clean (test names avoid "screenshot": the storage path holds the test name, and the engine matches on the path). Scan into categories, clean a category into the recycle bin, restore from the bin. */
@RunWith(RobolectricTestRunner.class)
public class ImageCleanTest {
    private static final Map<Activity, Intent> requests = new HashMap<>();
    private File root;
    private long total;

    @BeforeClass
    public static void servers() throws Exception {
        JunkCleanTest.servers();
    }

    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();   // runs what the last clicks posted before the looper is reset
    }

    @Before
    public void setUp() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = JunkCleanTest.clearStorage();
        CleanUtils.getInstance().releaseResources();
        requests.clear();
    }

    @Test
    public void scanFindsDuplicatesShotsAndLargePhotos() throws Exception {
        File a = png(new File(root, "DCIM/Camera/a.png"), Color.RED, 0);
        File copy = png(new File(root, "DCIM/Camera/a_copy.png"), Color.RED, 0);
        File shot = png(new File(root, "Pictures/Screenshots/Screenshot_1.png"), Color.BLUE, 0);
        File big = png(new File(root, "DCIM/Camera/big.png"), Color.GREEN, (int) CleanUtils.BIG_IMAGE_MIN_SIZE);
        Intent next = scan();
        ImageCleanFileData data = IntentModel.INSTANCE.getImageCleanData();
        assertEquals(1, data.getDuplicateGroups().size());
        List<String> group = data.getDuplicateGroups().values().iterator().next();
        assertTrue(group.contains(a.getAbsolutePath()) && group.contains(copy.getAbsolutePath()));
        assertEquals(shot, data.getSimilarImages().get(0));   // the screenshot card
        assertEquals(big, data.getBlurryImages().get(0));     // the large-picture card
        assertTrue(total >= a.length() + copy.length() + shot.length() + big.length());

        // leaving a junk clean's result page then opens the second page, which offers the screenshots,
        // and once they are gone the large pictures
        assertEquals(0, secondPagePhotoCard());
        assertTrue(shot.delete());
        assertEquals(1, secondPagePhotoCard());
    }

    private static int secondPagePhotoCard() {
        Activity result = start(TrashCleanResultActivity.class, new Intent().putExtra("extra_from", 2).putExtra("intent_trash_result_size", 5000L));
        result.onBackPressed();
        Intent second = shadowOf(result).getNextStartedActivity();
        assertEquals(TrashCleanResultADActivity.class.getName(), second.getComponent().getClassName());
        ViewGroup photos = start(TrashCleanResultADActivity.class, second).findViewById(R.id.vgImageClean);
        return ((ImageCleanItemView) photos.getChildAt(0)).getMode();
    }

    @Test
    public void cleaningACategoryMovesItsPhotosToTheBinAndLowersTheTotal() throws Exception {
        File shot = png(new File(root, "Pictures/Screenshots/Screenshot_1.png"), Color.BLUE, 0);
        long shotSize = shot.length();
        png(new File(root, "DCIM/Camera/a.png"), Color.RED, 0);
        ImageCleanMainActivity main = start(ImageCleanMainActivity.class, scan());
        ImageCleanItemView card = card(main, ImageCleanItemView.MODE_TYPE_SCREEN);
        ImageListActivity list = open(main, card, ImageListActivity.class);
        clickTitleRight(list);                                 // select all
        list.findViewById(R.id.btnClean).performClick();
        confirm(list);
        waitFor(() -> !shot.exists() && list.findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE);
        list.onBackPressed();
        returnResult(main, list);
        assertEquals(sizeText(total - shotSize), SPHelper.getInstance().getString("image_clean_decri_mainactivity", ""));
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(new File(FileConstants.getRecycleBinPath(), "0:" + CleanUtils.encodeName(shot.getAbsolutePath())).exists());
    }

    @Test
    public void photoMovedToTheBinInTheViewerIsRestoredFromTheBin() throws Exception {
        File shot = png(new File(root, "Pictures/Screenshots/Screenshot_2.png"), Color.BLUE, 0);
        long shotSize = shot.length();
        png(new File(root, "DCIM/Camera/a.png"), Color.RED, 0);
        ImageCleanMainActivity main = start(ImageCleanMainActivity.class, scan());
        String before = sizeText(total);
        ImageListActivity list = open(main, card(main, ImageCleanItemView.MODE_TYPE_SCREEN), ImageListActivity.class);
        RecyclerView grid = list.findViewById(R.id.rvGallery);
        ViewImageActivity viewer = open(list, grid.findViewHolderForAdapterPosition(1).itemView, ViewImageActivity.class);
        viewer.findViewById(R.id.btnDelete).performClick();
        confirm(viewer);
        assertFalse(shot.exists());
        returnResult(list, viewer);
        list.onBackPressed();
        returnResult(main, list);
        assertEquals(sizeText(total - shotSize), SPHelper.getInstance().getString("image_clean_decri_mainactivity", ""));

        TrashActivity bin = open(main, titleRight(main), TrashActivity.class);
        clickTitleRight(bin);                                  // select all
        bin.findViewById(R.id.btn_recover).performClick();
        bin.finish();
        returnResult(main, bin);
        assertTrue(shot.exists());
        assertEquals(before, SPHelper.getInstance().getString("image_clean_decri_mainactivity", ""));
        assertEquals(View.VISIBLE, card(main, ImageCleanItemView.MODE_TYPE_SCREEN).getVisibility());
    }

    /** Home with mode 10 opens the scan; returns the intent of the main page the scan opens. */
    private Intent scan() {
        ImageCleanScanActivity scan = start(ImageCleanScanActivity.class, openFromHome(10, ImageCleanScanActivity.class));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(ImageCleanMainActivity.class.getName(), next[0].getComponent().getClassName());
        total = next[0].getLongExtra("intent_param_total_size_cache", 0);
        return next[0];
    }

    private static String sizeText(long bytes) {
        StorageSize size = StorageUtil.convertStorageSize(bytes);
        return String.format(Locale.ENGLISH, "%.1f", size.value) + size.unit;
    }

    private static ImageCleanItemView card(Activity main, int mode) {
        ViewGroup cards = main.findViewById(R.id.vgContainer);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (((ImageCleanItemView) cards.getChildAt(i)).getMode() == mode) {
                return (ImageCleanItemView) cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + mode);
    }

    /** Clicks the view and starts the page it opens for a result. */
    private static <T extends Activity> T open(Activity from, View click, Class<T> type) {
        click.performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T page = start(type, started.intent);
        requests.put(page, started.intent);
        return page;
    }

    /** Hands the finished page's result back to the page that started it. */
    private static void returnResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(requests.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void confirm(FragmentActivity page) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageCleanDeleteTipDialog) {
                ((DialogFragment) f).getDialog().findViewById(R.id.btn_confirm).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tip dialog");
    }

    private static View titleRight(Activity page) {
        return find(page.getWindow().getDecorView(), PTitleBarView.class).getRightParentView();
    }

    private static void clickTitleRight(Activity page) {
        titleRight(page).performClick();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
