package com.cylerix.android.keepsafe.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cylerix.android.keepsafe.statistics.event.CrashEvent;
import com.cylerix.android.keepsafe.ui.TestActivity;
import com.cylerix.android.keepsafe.util.CustomACRACrashSend;
import com.ikeepapps.stub.server.StatisticsServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Events, page views, retries and crash reports reach the local statistics server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    static StatisticsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StatisticsServer(null).start();
        System.setProperty("statistics.url", server.url());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void screenAndEventArriveWithTheUserId() throws Exception {
        UpEventUtil.setUserId("user-7");
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        screen.get().recordUserEvent("Stat_Test_Click");
        screen.pause().stop().destroy();
        // page views of screens left by earlier test classes may arrive too, so this screen's is looked for
        await(() -> !server.events("Stat_Test_Click").isEmpty() && server.events("page_view").stream()
                .anyMatch(v -> TestActivity.class.getName().equals(v.get("page_name").getAsString())));
        assertEquals("user-7", server.events("Stat_Test_Click").get(0).get("user_id").getAsString());
        assertTrue(server.events(TestActivity.class.getName()).size() > 0);
        // leaving the app's last screen counts the time it was used
        await(() -> !server.events("using_time").isEmpty());
        assertEquals("user-7", server.events("using_time").get(0).get("user_id").getAsString());
    }

    @Test
    public void failedSendIsRetried() throws Exception {
        server.failNext(2);
        int before = server.reports();
        UserEventUtil.logProperty("stat_test_switch", "Y");
        await(() -> server.events("property").stream().anyMatch(e -> "stat_test_switch".equals(e.get("property_name").getAsString())));
        assertTrue(server.reports() - before >= 3);
    }

    @Test
    public void crashLogIsSentAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        CustomACRACrashSend.install(app);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("stat-test-boom"));
        Thread.setDefaultUncaughtExceptionHandler(previous);
        File log = new File(CustomACRACrashSend.getCrashLogPath(app));
        assertTrue(log.isFile());
        UserEventUtil.logBaseEvent(new CrashEvent());
        await(() -> server.events("clientException").stream().anyMatch(e -> e.get("stack_trace").getAsString().contains("stat-test-boom")));
        await(() -> !log.exists());
        assertFalse(log.exists());
    }
}
