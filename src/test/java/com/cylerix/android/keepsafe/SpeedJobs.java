package com.cylerix.android.keepsafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.google.gson.JsonParser;
import com.ikeepapps.stub.server.StatisticsServer;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.utils.CommonUtil;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the boost, cooler, battery and game tests: servers, installed apps, screens started as the app starts them. */
public final class SpeedJobs {
    private SpeedJobs() {
    }

    public static void servers() throws Exception {
        String start = new String(Files.readAllBytes(Paths.get("stubs/com/ikeepapps/stub/server/start.json")), "UTF-8");
        System.setProperty("webapi.base.url", new WebApiServer(0, JsonParser.parseString(start).getAsJsonObject()).start().url());
        System.setProperty("statistics.url", new StatisticsServer(null).start().url());
    }

    /** Installs a user app with a launcher activity, telling the app as the system would. */
    public static void install(String pkg, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen opened by a deep link (notification, widget, shortcut) with this mode. */
    public static Activity home(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intent_param_mode", mode);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Waits until {@code from} starts an activity of {@code cls}, and builds that activity. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Waits until {@code from} starts an activity of {@code cls}; its intent. */
    public static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * A user's tap, a pause after the last one: the screens drop a tap within half a second of the
     * previous one (whose time may be left from an earlier test, the clock restarting with each), and
     * ButterKnife takes one tap per main-looper turn.
     */
    public static void tap(View view) {
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CommonUtil.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 60000, 50);
    }

    /** Runs the main looper's clock on, {@code stepMillis} at a time, until the condition holds; fails after {@code timeoutMillis}. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis, long stepMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
