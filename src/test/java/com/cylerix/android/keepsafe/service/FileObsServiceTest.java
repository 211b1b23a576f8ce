package com.cylerix.android.keepsafe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.skyunion.android.base.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Download scan: a new file that matches the engine's signature list is kept, notified and listed. */
@RunWith(RobolectricTestRunner.class)
public class FileObsServiceTest {
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("ISO-8859-1"));
        }
        return f;
    }

    @Test
    public void newRiskyDownloadIsListedAndNotifiedAndCleanOneIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileObsService service = Robolectric.buildService(FileObsService.class).create().get();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File bad = write(new File(dir, "free-game.apk"), "header " + EICAR + " tail");
        File good = write(new File(dir, "notes.txt"), "just some notes");

        assertNull(service.scanNewFile(good));
        RiskFile risk = service.scanNewFile(bad);
        assertEquals("EICAR-Test-File", risk.getRiskName());
        assertEquals(1, FileObsService.getRiskFiles().size());
        assertEquals(bad.getAbsolutePath(), FileObsService.getRiskFiles().get(0).getPath());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(FileObsService.NOTIFICATION_ID);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(28, open.getIntExtra("intent_param_mode", 0));
        assertEquals("com.cylerix.android.keepsafe.ui.home.MainActivity", open.getComponent().getClassName());

        assertTrue(bad.delete());
        assertTrue(FileObsService.getRiskFiles().isEmpty());
    }

    @Test
    public void startIsSkippedWhileTheDownloadScanIsSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        SPHelper.getInstance().putBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", true);
        FileObsService.start();
        assertNull(shadowOf(app).getNextStartedService());
        SPHelper.getInstance().putBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false);
        FileObsService.start();
        assertEquals(FileObsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
