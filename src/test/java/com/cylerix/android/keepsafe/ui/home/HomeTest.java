package com.cylerix.android.keepsafe.ui.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.cylerix.android.keepsafe.ui.dialog.AutoStartDialog;
import com.cylerix.android.keepsafe.ui.dialog.RestartDialog;
import com.cylerix.android.keepsafe.ui.dialog.UpdateDialog;
import com.cylerix.android.keepsafe.ui.charge.PowerMsgActivity;
import com.cylerix.android.keepsafe.ui.floatingball.FloatingBallSettingsActivity;
import com.cylerix.android.keepsafe.ui.game.GameAccelerateActivity;
import com.cylerix.android.keepsafe.ui.permission.DangerousPermissionsActivity;
import com.cylerix.android.keepsafe.ui.permission.PermissionControllActivity;
import com.cylerix.android.keepsafe.ui.security.SecurityActivity;
import com.cylerix.android.keepsafe.ui.setting.AboutActivity;
import com.cylerix.android.keepsafe.ui.setting.FeedbackActivity;
import com.cylerix.android.keepsafe.ui.setting.IgnoreListActivity;
import com.cylerix.android.keepsafe.ui.setting.Setting120Activity;
import com.cylerix.android.keepsafe.ui.simple.SafeLevelActivity;
import com.cylerix.android.keepsafe.ui.vip.AutoJunkFileActivity;
import com.cylerix.android.keepsafe.ui.vip.AutoSafeActivity;
import com.cylerix.android.keepsafe.ui.vip.VipActivity;
import com.cylerix.android.keepsafe.ui.wifi.WifiStatusActivity;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ikeepapps.android.novasecurity.R;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.utils.SPHelper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's side menu, the Me tab's language change, the update check and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private WebApiServer server;
    private Field instance;
    private Object appClient;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        instance = Class.forName(DataManager.class.getName() + "$DataManagerHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        appClient = instance.get(null);
        useServer(startConfig());
        SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true);
    }

    @After
    public void tearDown() throws Exception {
        instance.set(null, appClient);
        server.stop();
        Locale.setDefault(locale);
        android.os.LocaleList.setDefault(new android.os.LocaleList(locale));
    }

    private static JsonObject startConfig() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/com/ikeepapps/stub/server/start.json")), "UTF-8")).getAsJsonObject();
    }

    private void useServer(JsonObject start) throws Exception {
        if (server != null) server.stop();
        server = new WebApiServer(0, start).start();
        System.setProperty("webapi.base.url", server.url());
        instance.set(null, new DataManager());          // a client for this test's server
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Fragment> T find(MainActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void menuOpensTheSideMenuAndARowOpensItsScreen() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpeedJobs.tap(home.findViewById(R.id.tv_menu));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);       // past the menu's fast-click guard
        MoreFragment more = find(home, MoreFragment.class);
        assertNotNull("the menu opens the side menu", more);
        assertTrue(more.getView().isShown());
        more.getView().findViewById(R.id.layout_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull("back closes the menu", find(home, MoreFragment.class));
    }

    @Test
    public void meTabLanguageChangeRestartsIntoTheNewLocale() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        home.findViewById(R.id.tv_me).performClick();
        ShadowLooper.idleMainLooper();
        find(home, MeFragment.class).getView().findViewById(R.id.layout_language).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View spanish = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_language);
            if ("Español".contentEquals(name.getText())) spanish = list.getChildAt(i);
        }
        spanish.performClick();
        ShadowLooper.idleMainLooper();
        RestartDialog restart = find(home, RestartDialog.class);
        restart.getView().findViewById(R.id.btnRestartConfirm).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, SPHelper.getInstance().getInt("user_language", 0));
        assertTrue("the process restarts", ShadowProcess.wasKilled(Process.myPid()));
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("es", LocalManageUtil.wrapContext(RuntimeEnvironment.getApplication()).getResources().getConfiguration().getLocales().get(0).getLanguage());
        controller.pause().stop().destroy();                   // the finished home leaves nothing for later tests
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndBackAsksForAutoStartOnceThenExits() throws Exception {
        JsonObject start = startConfig();
        start.getAsJsonObject("version").addProperty("version_code", 10001304);
        start.getAsJsonObject("version").addProperty("version", "10001304");
        start.getAsJsonObject("version").addProperty("force_type", 1);
        useServer(start);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> find(home, UpdateDialog.class) != null);
        assertTrue(SPHelper.getInstance().getBoolean("show_update_tip", false));

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNotNull("first back asks for auto start", find(home, AutoStartDialog.class));
        home.onBackPressed();
        assertEquals(home.getString(com.android.skyunion.bonus.R.string.app_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue("a quick second back exits", home.isFinishing());
    }

    /** A person taps a shown entry, at least 48dp tall, whose first word is shown. */
    private static void tap(MainActivity home, View page, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);      // laid out
        View entry = page.findViewById(id);
        assertTrue(entry.isShown());
        assertTrue(entry.getHeight() >= 48 * home.getResources().getDisplayMetrics().density);
        TextView word = entry instanceof TextView ? (TextView) entry : (TextView) ((ViewGroup) entry).getChildAt(0);
        assertTrue(word.length() > 0);
        SpeedJobs.tap(entry);
    }

    private static void tapOpens(MainActivity home, View page, int id, Class<?> screen) {
        tap(home, page, id);
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shownHomeEntriesMeRowsAndMenuRowsOpenTheirScreens() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = find(home, MainFragment.class).getView();
        tapOpens(home, page, R.id.ll_wifi, WifiStatusActivity.class);
        tapOpens(home, page, R.id.ll_permission, DangerousPermissionsActivity.class);
        tapOpens(home, page, R.id.ll_game_accelerate, GameAccelerateActivity.class);
        tapOpens(home, page, R.id.layout_notification_battery, PowerMsgActivity.class);
        tapOpens(home, page, R.id.layout_auto_safe, AutoSafeActivity.class);
        tapOpens(home, page, R.id.layout_auto_trash, AutoJunkFileActivity.class);
        tapOpens(home, page, R.id.btn_top_no_ad, VipActivity.class);
        tap(home, home.findViewById(R.id.tab_layout), R.id.tv_me);
        tapOpens(home, find(home, MeFragment.class).getView(), R.id.layout_about, AboutActivity.class);
        tap(home, home.findViewById(R.id.tab_layout), R.id.tv_home);
        tap(home, page, R.id.tv_menu);
        View menu = find(home, MoreFragment.class).getView();
        tapOpens(home, menu, R.id.layout_safe_detection, AutoSafeActivity.class);
        tapOpens(home, menu, R.id.layout_home_ball, FloatingBallSettingsActivity.class);
        tapOpens(home, menu, R.id.tv_safe_level, SafeLevelActivity.class);
        tapOpens(home, menu, R.id.tv_feedback, FeedbackActivity.class);
        tapOpens(home, menu, R.id.layout_ignore, IgnoreListActivity.class);
        tapOpens(home, menu, R.id.tv_permission, PermissionControllActivity.class);
        tapOpens(home, menu, R.id.tv_setting, Setting120Activity.class);
        home.onBackPressed();                                  // the menu closes
        // last: its scene transition pauses the home's layout until the next page answers (none here)
        tapOpens(home, page, R.id.rl_security, SecurityActivity.class);
    }
}
