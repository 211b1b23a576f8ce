package com.cylerix.android.safebox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.cylerix.android.safebox.ui.dialog.TurnToSafeDialog;
import com.cylerix.android.safebox.ui.gallery.MediaSelectorActivity;
import com.cylerix.android.safebox.ui.savebox.FileListActivity;
import com.cylerix.android.safebox.ui.savebox.SafeBoxActivity;
import com.cylerix.android.safebox.ui.savebox.SaveVideoFragment;
import com.cylerix.android.safebox.ui.savebox.recycle.RecycleFileFragment;
import com.cylerix.android.safebox.ui.savebox.recycle.RecycleMediaActivity;
import com.cylerix.android.keepsafe.lock.AppLockFlowTest;
import com.cylerix.android.keepsafe.lock.ui.safebox.SafeBoxGuideActivity;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.SPHelper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Safe box: opened through its provider; photos and files hidden, unhidden, binned and purged. */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxTest {
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    private File make(String relative) throws IOException {
        File file = new File(root, relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private static Intent with(String key, String... paths) {
        ArrayList<Media> list = new ArrayList<>();
        for (String path : paths) {
            list.add(new Media(path));
        }
        return new Intent().putParcelableArrayListExtra(key, list);
    }

    private void run(Class<? extends android.app.Service> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void providerOpensSafeBoxHome() {
        ComponentFactory.getInstance().getSafeBoxProvider().openSafeBox(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SafeBoxActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void safeBoxOpensAfterItsGuideAndPin() {
        SafeBoxGuideActivity guide = Robolectric.buildActivity(SafeBoxGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_open).performClick();
        ShadowLooper.idleMainLooper();
        NumberUnLockView pad = guide.findViewById(R.id.number_unlock_view);
        for (String pin : new String[]{"2580", "2580"}) {
            for (char c : pin.toCharArray()) AppLockFlowTest.key(pad, String.valueOf(c)).performClick();
            ShadowLooper.idleMainLooper();
        }
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SafeBoxActivity.class.getName(), open.getComponent().getClassName());
        SafeBoxActivity box = Robolectric.buildActivity(SafeBoxActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        View tip = (View) box.findViewById(R.id.guide_camera_btn).getParent();   // the camera guide, once
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(box.findViewById(R.id.floating_picture).isShown());

        // later visits: the home tile opens the unlock page, which opens the safe box on the PIN
        com.cylerix.android.keepsafe.lock.ui.UnLockActivity unlock = Robolectric.buildActivity(com.cylerix.android.keepsafe.lock.ui.UnLockActivity.class,
                new Intent().putExtra("is_self_open", true).putExtra("lock_from", "entry_safebox")).setup().get();
        NumberUnLockView unlockPad = unlock.findViewById(R.id.number_unlock_view);
        for (char c : "2580".toCharArray()) AppLockFlowTest.key(unlockPad, String.valueOf(c)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SafeBoxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenFileIsListedInItsType() throws IOException {
        File song = make("Music/listed.mp3");
        run(HMediaService.class, with("select_lock_media", song.getPath()));
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra("file_type", 3).putExtra("file_type_title", "Music")).setup().get();
        ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.recyclerview);
        assertTrue(rows.isShown());
        assertEquals("listed.mp3", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void photoLockedInItsAlbumIsMovedIntoHiddenFolderAndTheSafeBoxOffered() throws IOException {
        File photo = make("DCIM/Camera/a.jpg");
        ArrayList<Media> album = new ArrayList<>(List.of(new Media(photo.getPath())));
        MediaSelectorActivity picker = Robolectric.buildActivity(MediaSelectorActivity.class, new Intent()
                .putParcelableArrayListExtra("intent_picture_selector", album)
                .putExtra("intent_media_selector_name", "Camera")).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) picker.findViewById(R.id.media_selector_recycler)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        picker.findViewById(R.id.btn_select_media_lock).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment lock = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag(LockConfirmDialog.class.getName());
        lock.getDialog().findViewById(R.id.btn_confirm).performClick();
        run(HMediaService.class, shadowOf(app).getNextStartedService());

        File hidden = new File(root, ".se2ur1tyh1de/DCIM/Camera/a.jpg");
        // the original is deleted once the media scanner has taken the copy (scanner callback)
        assertTrue(hidden.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> new File(p).equals(hidden)));
        // once moved, the picker offers the safe box
        DialogFragment offer = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag(TurnToSafeDialog.class.getName());
        offer.getDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(SafeBoxActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenFileIsStoredBinnedAndPurged() throws IOException {
        File song = make("Music/song.mp3");
        run(HMediaService.class, with("select_lock_media", song.getPath()));
        LockFileDaoHelper dao = new LockFileDaoHelper();
        List<LockFile> files = dao.queryFilesByType(3);
        assertEquals(1, files.size());
        assertEquals(song.getPath(), files.get(0).getFileName());

        LockFile hidden = files.get(0);
        dao.moveToRecycleBin(files);
        ArrayList<LockFile> bin = dao.queryDeletedFilesByType(3);
        assertEquals(1, bin.size());
        assertEquals(7, bin.get(0).getLastDay());
        assertNotEquals(0L, bin.get(0).getDeleteTime());
        assertTrue(new File(hidden.getFilePath()).exists());

        RecycleBinService purge = Robolectric.buildService(RecycleBinService.class).create().get();
        purge.onHandleWork(new Intent().putParcelableArrayListExtra("select_delete_media", bin).putExtra("sp_file_type", 3));
        ShadowLooper.idleMainLooper();
        assertFalse(new File(bin.get(0).getFilePath()).exists());
        assertEquals(0, dao.countAll());
    }

    @Test
    public void removedPhotoAndFileGoBackWhereTheyCameFrom() throws IOException {
        File photo = make("DCIM/Camera/b.jpg");
        File song = make("Music/tune.mp3");
        run(HMediaService.class, with("select_lock_media", photo.getPath()));
        run(HMediaService.class, with("select_lock_media", song.getPath()));
        File hiddenPhoto = new File(root, ".se2ur1tyh1de/DCIM/Camera/b.jpg");
        LockFile hiddenSong = new LockFileDaoHelper().queryFilesByType(3).get(0);
        assertTrue(photo.delete() && song.delete());      // what the scanner's callback does on a device

        run(HSafeMediaService.class, with("select_unlock_media", hiddenPhoto.getPath()));
        Intent unhideFile = new Intent().putParcelableArrayListExtra("select_unlock_media",   // as the file list hands it over
                new ArrayList<>(java.util.Collections.singletonList(new Media(hiddenSong.getFilePath(), hiddenSong.getFileName()))));
        run(HSafeMediaService.class, unhideFile);

        assertTrue(photo.exists());
        assertTrue(song.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        assertEquals(0, new LockFileDaoHelper().queryFilesByType(3).size());
    }

    /** Hides a document, moves it to the recycle bin and opens the bin on its files tab. */
    private RecycleMediaActivity binnedDocumentOnFilesTab(String relative) throws IOException {
        File doc = make(relative);
        run(HMediaService.class, with("select_lock_media", doc.getPath()));
        LockFileDaoHelper dao = new LockFileDaoHelper();
        dao.moveToRecycleBin(dao.queryFilesByType(4));
        assertEquals(0, dao.queryFilesByType(4).size());

        RecycleMediaActivity bin = Robolectric.buildActivity(RecycleMediaActivity.class).setup().get();
        ((ViewPager) bin.findViewById(R.id.viewPager)).setCurrentItem(2);   // the files tab
        return bin;
    }

    /** Taps the files tab's "Restore" on what is selected. */
    private static void restoreSelectedFiles(RecycleMediaActivity bin) {
        ShadowLooper.idleMainLooper();
        for (Fragment page : bin.getSupportFragmentManager().getFragments()) {
            if (page instanceof RecycleFileFragment) page.getView().findViewById(R.id.button_restore).performClick();
        }
        ShadowLooper.idleMainLooper();   // lets the debounced click listeners take clicks again
    }

    @Test
    public void binnedFileIsRestoredFromTheRecycleBin() throws IOException {
        RecycleMediaActivity bin = binnedDocumentOnFilesTab("Documents/note.txt");
        bin.onClickRightBtn();                                              // "Edit"
        bin.onClickBack();                                                  // "Select all"
        restoreSelectedFiles(bin);
        LockFileDaoHelper dao = new LockFileDaoHelper();
        assertEquals(1, dao.queryFilesByType(4).size());
        assertEquals(0, dao.queryDeletedFilesByType(7).size());
    }

    @Test
    public void selectAllAfterLeavingSelectModeOnceSelectsEveryFile() throws IOException {
        RecycleMediaActivity bin = binnedDocumentOnFilesTab("Documents/again.txt");
        bin.onClickRightBtn();                                              // "Edit"
        bin.onClickRightBtn();                                              // "Cancel"
        bin.onClickRightBtn();                                              // "Edit" again
        bin.onClickBack();                                                  // "Select all"
        restoreSelectedFiles(bin);
        assertEquals(1, new LockFileDaoHelper().queryFilesByType(4).size());
    }

    @Test
    public void pullingTheEmptyVideoListStopsItsSpinner() {
        SafeBoxActivity box = Robolectric.buildActivity(SafeBoxActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment videos = box.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SaveVideoFragment).findFirst().get();
        SwipeRefreshLayout pull = videos.getView().findViewById(R.id.swipeRefreshLayout);
        pull.setRefreshing(true);   // what the pull gesture does before it calls the listener
        ((SwipeRefreshLayout.OnRefreshListener) videos).onRefresh();
        ShadowLooper.idleMainLooper();
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void batchAfterACancelledRunLocksEveryItem() throws IOException {
        File one = make("Music/one.mp3");
        File two = make("Music/two.mp3");
        ServiceController<HMediaService> service = Robolectric.buildService(HMediaService.class).create();
        RxBus.getInstance().post(new InterruptCommand());   // the user stopped a run; the service stays alive
        ShadowLooper.idleMainLooper();

        service.withIntent(with("select_lock_media", one.getPath(), two.getPath())).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, new LockFileDaoHelper().queryFilesByType(3).size());
        assertTrue(new File(root, ".se2ur1tyh1de/Music/two.mp3").exists());   // the second item was hidden too
    }
}
