package com.ikeepapps.android.novasecurity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ikeepapps.stub.server.StatisticsServer;
import com.ikeepapps.stub.server.WebApiServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a new user would: the local web API and statistics servers, the launcher
 * activity of the manifest, then each activity it starts (a few steps), pressing the consent
 * start button when it shows; prints each screen's visible texts. Not a *Test (surefire skips it):
 *   mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=com.ikeepapps.android.novasecurity.Launch \
 *       -Dexec.classpathScope=test -Drobolectric.usePreinstrumentedJars=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launch.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "launch ok" : "launch FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);   // Robolectric's main thread is not a daemon
    }

    @BeforeClass
    public static void servers() throws Exception {
        String start = new String(Files.readAllBytes(Paths.get("stubs/com/ikeepapps/stub/server/start.json")), "UTF-8");
        System.setProperty("webapi.base.url", new WebApiServer(0, JsonParser.parseString(start).getAsJsonObject()).start().url());
        System.setProperty("statistics.url", new StatisticsServer(null).start().url());
    }

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        for (int step = 0; step < 4 && next != null; step++) {
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            for (int i = 0; i < 40 && shadowOf(a).peekNextStartedActivity() == null; i++) {
                Thread.sleep(100);                                  // background work (user id, consent check)
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (i == 39 || shadowOf(a).peekNextStartedActivity() != null) break;
                View start = a.findViewById(a.getResources().getIdentifier("start_btn", "id", a.getPackageName()));
                if (start != null && start.isShown()) {
                    System.out.println("== " + a.getClass().getSimpleName() + " (consent)");
                    dump(a.getWindow().getDecorView());
                    start.performClick();
                }
            }
            System.out.println("== " + a.getClass().getSimpleName());
            dump(a.getWindow().getDecorView());
            next = shadowOf(a).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(a).getNextStartedActivity();
        }
    }

    private static void dump(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
        }
    }
}
