package com.cylerix.android.keepsafe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import com.cylerix.android.keepsafe.Screens;
import com.cylerix.android.keepsafe.provider.AccelerateProviderLong;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.common.UserHelper;
import com.skyunion.android.base.common.UserModel;
import org.robolectric.shadows.ShadowAppWidgetManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedLooper;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.command.ChargeCommand;
import com.cylerix.android.keepsafe.data.PhoneStatusManager;
import com.cylerix.android.keepsafe.provider.AccelerateProvider;
import com.cylerix.android.keepsafe.provider.TrashCleanProvider;
import com.cylerix.android.keepsafe.push.FCMService;
import com.cylerix.android.keepsafe.receiver.BatteryReceiver;
import com.cylerix.android.keepsafe.receiver.WifiBroadcastReceiver;
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity;
import com.cylerix.android.keepsafe.ui.clean.JunkCleanTest;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.widget.ChargeView;
import com.cylerix.android.keepsafe.widget.floatwindow.HomeWidgetAccelerate;
import com.cylerix.android.keepsafe.widget.floatwindow.HomeWidgetAccelerateToast;
import com.cylerix.android.keepsafe.widget.floatwindow.HomeWidgetTrashCleanToast;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowWifiInfo;

/** Keep-alive service, alarms, battery receiver, boost widget, push messages. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    private Application app;

    @BeforeClass
    public static void servers() throws Exception {
        Screens.servers();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 60 % of the memory in use
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000L << 20;
        memory.availMem = 400L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Intent battery(int level, int scale, int tenthsOfDegree) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree);
    }

    /** The mode of the home deep link a tap on the view (or the pending intent) opens. */
    private int tapMode(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("intent_param_mode", -1);
    }

    @Test
    public void keepAliveStatusNotificationShowsTheFiguresAndItsButtonsOpenTheirFeatures() {
        Robolectric.buildService(KeepLiveService.class).create();
        Notification status = notification(100);
        assertNotNull(status);
        View view = status.contentView.apply(app, new FrameLayout(app));
        assertEquals("60", ((TextView) view.findViewById(R.id.tv_percentage)).getText().toString());
        assertEquals(2, tapMode(view, R.id.vg_ram));
        assertEquals(17, tapMode(view, R.id.vg_rom));
        assertEquals(7, tapMode(view, R.id.ll_cpu));
        assertEquals(8, tapMode(view, R.id.ll_battery_more));

        // The alarms the service schedules or sends are received: a power check stores the charge.
        app.sendStickyBroadcast(battery(128, 255, 300));
        waitFor(() -> KeepLiveService.Companion.getCompanionBatteryPercent() == 50);
        app.sendBroadcast(new Intent("power_error"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, SPHelper.getInstance().getInt("power_data_30", -1));
    }

    @Test
    public void screenOnCheckPastTheTemperatureThresholdRaisesTheCpuAlertThatOpensTheCooler() throws Exception {
        new BatteryReceiver().onReceive(app, battery(80, 100, 450));
        new AlarmReceiver().onReceive(app, new Intent("auto_check"));
        Notification cpu = notification(101);
        assertNotNull(cpu);
        cpu.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("intent_param_mode", -1));
    }

    @Test
    public void batteryBroadcastPostsTheChargePercent() {
        List<ChargeCommand> posted = new ArrayList<>();
        RxBus.getInstance().toObservable(ChargeCommand.class).subscribe(posted::add);
        new BatteryReceiver().onReceive(app, battery(128, 255, 300));
        assertEquals(1, posted.size());
        assertEquals(50, posted.get(0).percent);
        assertEquals(50, PhoneStatusManager.INSTANCE.getInterval());
    }

    @Test
    public void boostWidgetClickShowsTheBoostThenItsResult() {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true);   // the overlay's endless animations would run the clock on
        app.sendBroadcast(new Intent("candroid.appwidget.action.CLICK").setComponent(new ComponentName(app, AccelerateProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay(HomeWidgetAccelerate.class));
        for (int i = 0; i < 80; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(overlay(HomeWidgetAccelerateToast.class));
    }

    @Test
    public void pluggingInWhileTheServiceRunsShowsTheChargingOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        // the overlay waits 6 h after the first start
        SPHelper.getInstance().putLong("first_install_time_key", System.currentTimeMillis() - 7 * 3600 * 1000L);
        Robolectric.buildService(KeepLiveService.class).create();
        app.sendStickyBroadcast(battery(40, 100, 300));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay(ChargeView.class));
    }

    @Test
    public void cleanWidgetClickCleansTheJunkAndShowsTheFreedSize() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");   // Environment.isExternalStorageManager() reads the first one
        File apk = JunkCleanTest.write(new File(JunkCleanTest.clearStorage(), "Download/old.apk"), 3500);
        app.sendBroadcast(new Intent("com.cylerix.keepsafe.homewidgets.action.CLICK").setComponent(new ComponentName(app, TrashCleanProvider.class)));
        waitFor(() -> overlayView(HomeWidgetTrashCleanToast.class) != null);
        assertFalse(apk.exists());
        StorageSize size = StorageUtil.convertStorageSize(3500);
        String shown = ((TextView) overlayView(HomeWidgetTrashCleanToast.class).findViewById(R.id.tvInfo)).getText().toString();
        assertTrue(shown, shown.endsWith(CleanUnitUtil.formatValue(size) + size.unit));
    }

    @Test
    public void startWithItsServicesGoesIdleThenALockedAppAsksForItsPin() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        ShadowSettings.setCanDrawOverlays(true);
        PassWordModel pin = new PassWordModel();
        pin.setNumberPassWord("2580");
        SPHelper.getInstance().putObject("sp_gesture_lock", pin);
        LocalApp chat = new LocalApp("com.example.chat");
        chat.setAppName("Chat");
        chat.setIsLocked(true);
        new LocalAppDaoHelper(app).saveApp(chat);
        WebApiServer server = Screens.newUser();
        server.setUserLevel(SPHelper.getInstance().getObject(UserHelper.USER_KEY, UserModel.class).user_id, 1, System.currentTimeMillis() + Duration.ofDays(30).toMillis());
        // the services the start asks for, each built once as Android builds it, then started
        Map<String, ServiceController<?>> running = new HashMap<>();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            if (!running.containsKey(name)) running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create());
            running.get(name).withIntent(next).startCommand(0, running.size());
        }
        assertTrue(running.containsKey(KeepLiveService.class.getName()));
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // the replies (the VIP refresh among them) arrive from other threads; between them the looper goes idle
        for (int round = 0; round < 2000 && !(UserHelper.isVip() && looper.isIdle()); round++) {
            for (int t = 0; t < 20000 && !looper.isIdle(); t++) looper.runOneTask();
            assertTrue("the main looper goes idle", looper.isIdle());
            Thread.sleep(10);
        }
        assertTrue(UserHelper.isVip());
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.chat", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        waitFor(() -> overlay(UnlockView.class));   // the locked app asks for its PIN
        Screens.leave();
    }

    @Test
    public void newInstallsPushTokenReachesTheWebApiServer() {
        WebApiServer server = Screens.newUser();
        String userId = SPHelper.getInstance().getObject(UserHelper.USER_KEY, UserModel.class).user_id;
        waitFor(() -> server.pushToken(userId) != null);
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), server.pushToken(userId));
        Screens.leave();
    }

    /** A widget of this provider put on the home screen: the host shows its first layout, then its provider updates it. */
    private View widget(Class<? extends AppWidgetProvider> provider, int layout, int label) {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(provider, layout);
        waitFor(() -> ((TextView) host.getViewFor(id).findViewById(label)).length() > 0);
        return host.getViewFor(id);
    }

    @Test
    public void eachWidgetShowsItsOwnControlsAndATapDoesItsJob() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true);   // the overlays' endless animations would run the clock on
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        File apk = JunkCleanTest.write(new File(JunkCleanTest.clearStorage(), "Download/old.apk"), 3500);
        View boost = widget(AccelerateProvider.class, R.layout.provider_accelerate, R.id.tv_accelerate);
        View memory = widget(AccelerateProviderLong.class, R.layout.provider_accelerate_long, R.id.tv_left);
        View clean = widget(TrashCleanProvider.class, R.layout.provider_trash_clean, R.id.tv_trash_clean);
        assertEquals(2, tapMode(memory, R.id.iv_arrow));   // the memory widget's arrow opens the boost
        boost.findViewById(R.id.iv_accelerate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay(HomeWidgetAccelerate.class));
        clean.findViewById(R.id.iv_trash_clean).performClick();
        waitFor(() -> overlayView(HomeWidgetTrashCleanToast.class) != null);
        assertFalse(apk.exists());
        StorageSize size = StorageUtil.convertStorageSize(3500);
        String shown = ((TextView) overlayView(HomeWidgetTrashCleanToast.class).findViewById(R.id.tvInfo)).getText().toString();
        assertTrue(shown, shown.endsWith(CleanUnitUtil.formatValue(size) + size.unit));
    }

    private boolean overlay(Class<?> type) {
        return overlayView(type) != null;
    }

    private View overlayView(Class<?> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View v : wm.getViews()) if (type.isInstance(v)) return v;
        return null;
    }

    @Test
    public void pushMessageWithARedirectOpensItsPage() throws Exception {
        Intent message = new Intent(FirebaseInstanceId.ACTION_MESSAGING_EVENT).putExtra("msg_type", "1")
                .putExtra("title", "News").putExtra("content", "Read this").putExtra("redirect_type", "2")
                .putExtra("redirect_url", "http://127.0.0.1:9/news");
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);
        Notification push = notification(1000000);
        assertEquals("News", push.extras.getString(Notification.EXTRA_TITLE));
        push.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/news", next.getStringExtra(BrowserWebActivity.EXTRA_URL));
    }

    @Test
    public void newWifiNetworkRaisesItsNoticeThatOpensTheWifiCheckUntilTheNetworkIsJudgedSafe() throws Exception {
        // installed more than 6 hours ago, so a new network is checked
        SPHelper.getInstance().putLong("first_install_time_key", System.currentTimeMillis() - Duration.ofHours(7).toMillis());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Cafe\"");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        new WifiBroadcastReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        Notification notice = notification(106);
        assertNotNull(notice);
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(27, shadowOf(app).getNextStartedActivity().getIntExtra("intent_param_mode", -1));

        SPHelper.getInstance().putString("safe_wifi_name", "Cafe");
        new AlarmReceiver().onReceive(app, new Intent("wifi_safe_notification_update"));
        assertNull(notification(106));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        SpeedJobs.waitFor(condition);
    }
}
