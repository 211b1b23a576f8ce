package com.cylerix.android.keepsafe.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.google.gson.JsonParser;
import com.ikeepapps.android.novasecurity.R;
import com.ikeepapps.stub.server.StatisticsServer;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.utils.SPHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start — splash, first-run consent, then the home screen with its status lines. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @BeforeClass
    public static void servers() throws Exception {
        String start = new String(Files.readAllBytes(Paths.get("stubs/com/ikeepapps/stub/server/start.json")), "UTF-8");
        System.setProperty("webapi.base.url", new WebApiServer(0, JsonParser.parseString(start).getAsJsonObject()).start().url());
        System.setProperty("statistics.url", new StatisticsServer(null).start().url());
    }

    /** Runs the main looper until the activity starts another one (or 6 s pass). */
    private static Intent waitStarted(Activity a) throws InterruptedException {
        for (int i = 0; i < 60 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsConsentThenHome() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View start = null;
        for (int i = 0; i < 60 && (start == null || !start.isShown()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            start = splash.findViewById(R.id.start_btn);
        }
        assertNotNull("consent shown", start);
        assertNull("no home before consent", shadowOf(splash).peekNextStartedActivity());
        start.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SPHelper.getInstance().getBoolean("is_agreed_privacy_policy", false));

        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        for (int line : new int[] {R.id.tv_show_notice, R.id.tv_show_cpu, R.id.txv_super_battery}) {
            assertTrue("status line shown", ((TextView) home.findViewById(line)).getText().length() > 0);
        }
        assertEquals("protected days", "1", ((TextView) home.findViewById(R.id.day_num)).getText().toString());
        assertFalse("home stays open without storage access", home.isFinishing());
    }

    @Test
    public void secondRunGoesHomeWithoutConsent() throws Exception {
        SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = waitStarted(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        View start = splash.findViewById(R.id.start_btn);
        assertTrue(start == null || !start.isShown());
    }
}
