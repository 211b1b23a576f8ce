package com.cylerix.android.keepsafe;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.google.gson.JsonObject;
import com.ikeepapps.stub.server.AdServer;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.common.UserHelper;
import com.skyunion.android.base.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the VIP, rewards and ads tests: screens built and left as a user leaves them, a new device's first start. */
public final class Screens {
    private static final List<ActivityController<?>> built = new ArrayList<>();

    private Screens() {
    }

    /** The web API and statistics servers, and an ad server with no ads. */
    public static void servers() throws Exception {
        SpeedJobs.servers();
        System.setProperty("ad.base.url", new AdServer(0, new JsonObject()).start().url());
    }

    /** Waits up to 60 s: a slow machine runs these screens slower. */
    public static void waitFor(BooleanSupplier condition) {
        SpeedJobs.waitFor(condition);
    }

    public static <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        built.add(screen);
        return screen.get();
    }

    /** The screens end as a user leaves them, so the bonus center and the bus let go of them. */
    public static void leave() {
        for (int i = built.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = built.get(i);
            for (Runnable step : new Runnable[]{screen::pause, screen::stop, screen::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException ignored) {
                    // a step that fails here leaves the next steps to run
                }
            }
        }
        built.clear();
    }

    /**
     * A new device's first start (privacy policy agreed): the splash gets the device its user id from
     * the server. Returns that server: the app keeps the one it was first given for the whole process.
     */
    public static WebApiServer newUser() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                java.util.UUID.randomUUID().toString());
        SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true);
        build(SplashActivity.class, null);
        waitFor(UserHelper::isLoggedIn);
        return WebApiServer.at(DataManager.getInstance().getRetrofit().baseUrl().toString());
    }
}
