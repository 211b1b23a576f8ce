package com.cylerix.android.keepsafe.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.PhoneStatusManager;
import com.google.gson.JsonObject;
import com.ikeepapps.android.novasecurity.R;
import com.ikeepapps.stub.server.FileUploadServer;
import com.ikeepapps.stub.server.WebApiServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The temperature unit and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 400) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String cpuAlertOfStatusNotification() {
        Context app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        return ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(com.cylerix.android.keepsafe.R.id.tv_cpu_alert)).getText().toString();
    }

    @Test
    public void fahrenheitSwitchChangesTheShownTemperature() {
        PhoneStatusManager.INSTANCE.setTemperature(50);
        ActivityController<Setting120Activity> settings = Robolectric.buildActivity(Setting120Activity.class, new Intent()).setup();
        assertEquals("℃", ((TextView) settings.get().findViewById(R.id.tv_temperature_name)).getText().toString());
        settings.get().findViewById(R.id.ll_temperature).performClick();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(TemperatureActivity.class.getName(), next.getComponent().getClassName());

        TemperatureActivity unit = Robolectric.buildActivity(TemperatureActivity.class, next).setup().get();
        unit.findViewById(R.id.ll_f).performClick();
        assertEquals("122.0℉", cpuAlertOfStatusNotification());
        settings.pause().resume();
        assertEquals("℉", ((TextView) settings.get().findViewById(R.id.tv_temperature_name)).getText().toString());

        unit.findViewById(R.id.ll_c).performClick();
        assertEquals("50.0℃", cpuAlertOfStatusNotification());
    }

    @Test
    public void feedbackWithTextAndImageReachesTheServerWithTheImageUploaded() throws Exception {
        WebApiServer api = new WebApiServer(0).start();
        FileUploadServer files = new FileUploadServer().start();
        String appUrl = System.getProperty("webapi.base.url");
        System.setProperty("webapi.base.url", api.url());
        System.setProperty("gcs.server.url", files.url());
        System.setProperty("gcs.storage.url", files.storageUrl());
        Field holder = Class.forName(DataManager.class.getName() + "$DataManagerHolder").getDeclaredField("instance");
        holder.setAccessible(true);
        Object appClient = holder.get(null);
        holder.set(null, new DataManager()); // a client for this test's server
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File photo = new File(app.getCacheDir(), "screen.jpg");
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);

            FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
            ((EditText) page.findViewById(R.id.etContent)).setText("The junk scan stops at 80%");
            ((EditText) page.findViewById(R.id.etEmailInput)).setText("me@example.com");
            RecyclerView grid = page.findViewById(R.id.rvImage);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 400);
            grid.getChildAt(0).performClick(); // the "add image" cell opens the picker
            ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertEquals("1", ((TextView) page.findViewById(R.id.tvPhotoNum)).getText().toString());

            page.findViewById(R.id.btnCommit).performClick();
            waitFor(() -> !api.feedback().isEmpty());
            JsonObject sent = api.feedback().get(0);
            assertEquals("The junk scan stops at 80%", sent.get("content").getAsString());
            assertEquals("me@example.com", sent.get("contact_info").getAsString());
            Map<String, byte[]> stored = files.stored();
            assertEquals(1, stored.size());
            String path = stored.keySet().iterator().next();
            assertTrue(stored.get(path).length > 0);
            assertEquals(files.storageUrl() + "/" + path, sent.getAsJsonArray("images").get(0).getAsString());
            waitFor(() -> !files.successes().isEmpty());
            assertEquals(path, files.successes().get(0).get("path").getAsString());
        } finally {
            holder.set(null, appClient);
            if (appUrl == null) System.clearProperty("webapi.base.url"); else System.setProperty("webapi.base.url", appUrl);
            api.stop();
            files.stop();
        }
    }

    @Test
    public void replacingTheOnlyImageKeepsOneAddCell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "screen.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
        RecyclerView grid = page.findViewById(R.id.rvImage);
        for (int cell = 0; cell < 2; cell++) { // the add cell, then the image it added
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 400);
            grid.getChildAt(0).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
            shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 400);
        assertEquals("1", ((TextView) page.findViewById(R.id.tvPhotoNum)).getText().toString());
        int addCells = 0;
        for (int i = 0; i < grid.getChildCount(); i++) if (grid.getChildAt(i).findViewById(R.id.ivImage) == null) addCells++;
        assertEquals(2, grid.getChildCount()); // the image and one add cell
        assertEquals(1, addCells);
    }
}
