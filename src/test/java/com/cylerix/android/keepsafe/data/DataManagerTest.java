package com.cylerix.android.keepsafe.data;

import android.app.Activity;
import android.content.Intent;

import com.cylerix.android.keepsafe.service.AlarmReceiver;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.ConfigUtilKt;
import com.google.gson.JsonParser;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.SPHelper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's DataManager against the local web API server. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private WebApiServer server;
    private Field instance;
    private Object appClient;

    @Before
    public void pointAtLocalServer() throws Exception {
        String start = new String(Files.readAllBytes(Paths.get("stubs/com/ikeepapps/stub/server/start.json")), "UTF-8");
        server = new WebApiServer(0, JsonParser.parseString(start).getAsJsonObject()).start();
        System.setProperty("webapi.base.url", server.url());
        instance = Class.forName(DataManager.class.getName() + "$DataManagerHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        appClient = instance.get(null);
        instance.set(null, new DataManager());          // a client for this test's server
        SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true);
    }

    @After
    public void restore() throws Exception {
        instance.set(null, appClient);
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static UserModel savedUser() {
        return SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
    }

    @Test
    public void splashSavesTheUserIdTheServerHandsOut() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> savedUser() != null && shadowOf(splash).peekNextStartedActivity() != null);
        String id = server.userIdForDevice(DeviceUtils.getDeviceId());
        assertNotNull(id);
        assertEquals(id, savedUser().user_id);
        assertEquals(server.tokenOf(id), savedUser().token);
    }

    @Test
    public void aUserTheServerDoesNotKnowGetsANewIdOnItsNextRequest() throws Exception {
        UserModel forgotten = new UserModel();
        forgotten.user_id = "forgotten";
        forgotten.token = "forgotten";
        SPHelper.getInstance().putObject("user_bean_key", forgotten);
        DataManager.getInstance().uploadProperties(new PropertiesModel()).blockingFirst();
        await(() -> !"forgotten".equals(savedUser().user_id));
        assertEquals(server.userIdForDevice(DeviceUtils.getDeviceId()), savedUser().user_id);
    }

    @Test
    public void configAlarmSavesTheServerConfig() throws Exception {
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("config"));
        await(() -> SPHelper.getInstance().getObject("config", com.cylerix.android.keepsafe.data.net.model.Config.class) != null);
        assertEquals(45, ConfigUtilKt.getCpuTempAlarmThreshold());
    }

    @Test
    public void serverDownLeavesNoUserAndTheStartGoesOn() throws Exception {
        server.stop();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(savedUser());
    }
}
