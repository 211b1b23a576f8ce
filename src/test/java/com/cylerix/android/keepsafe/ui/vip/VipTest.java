package com.cylerix.android.keepsafe.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.utils.IabHelper;
import com.cylerix.android.keepsafe.data.DataManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.AdManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ikeepapps.android.novasecurity.R;
import com.ikeepapps.stub.server.AdServer;
import com.ikeepapps.stub.server.StatisticsServer;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.common.UserHelper;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.SPHelper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Issue 17: the subscription page, the purchase against the billing stand-in, the VIP-only auto switches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VipTest.DeviceWithPlayServices.class)
public class VipTest {
    /** The device has Google Play services (the billing stand-in answers for the store behind them). */
    @Implements(GoogleApiAvailability.class)
    public static class DeviceWithPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private static final List<ActivityController<?>> built = new ArrayList<>();

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        built.add(screen);
        return screen.get();
    }

    private static WebApiServer web;

    @BeforeClass
    public static void servers() throws Exception {
        String start = new String(Files.readAllBytes(Paths.get("stubs/com/ikeepapps/stub/server/start.json")), "UTF-8");
        System.setProperty("webapi.base.url", new WebApiServer(0, JsonParser.parseString(start).getAsJsonObject()).start().url());
        System.setProperty("statistics.url", new StatisticsServer(null).start().url());
        System.setProperty("ad.base.url", new AdServer(0, new JsonObject()).start().url());
    }

    @After
    public void leave() {
        // the screens end as a user leaves them, so the bus lets go of them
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
        IabHelper.clearPurchaseForTest(null);
        AdManager.instance.setSuppressed(false);
    }

    /** The app started as a user starts it; the home screen. */
    private static MainActivity home() {
        if (!UserHelper.isLoggedIn()) newUser();
        return build(MainActivity.class, null);
    }

    /** A new device's first start (privacy policy agreed): the splash gets the device its user id from the server. */
    private static void newUser() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                java.util.UUID.randomUUID().toString());
        SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true);
        build(SplashActivity.class, null);
        waitFor(UserHelper::isLoggedIn);
        // the app keeps the server it was first given for the whole process
        web = WebApiServer.at(DataManager.getInstance().getRetrofit().baseUrl().toString());
    }

    /** Taps a home entry and builds the screen it opens. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        tap(from.findViewById(id));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return build(cls, next);
    }

    /** The subscription page from the home screen's "no ads" button, once its plans are shown. */
    private static VipActivity vipPage() {
        VipActivity page = open(home(), R.id.btn_top_no_ad, VipActivity.class);
        waitFor(() -> "$2.99".contentEquals(((TextView) page.findViewById(R.id.tv_discount_price_1)).getText()));
        return page;
    }

    @Test
    public void pageListsTheServersPlans() {
        VipActivity page = vipPage();
        assertEquals("$6.99", ((TextView) page.findViewById(R.id.tv_discount_price_2)).getText().toString());
        assertEquals("$19.99", ((TextView) page.findViewById(R.id.tv_discount_price_3)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_buy).getVisibility());
        assertEquals(R.drawable.bg_vip_item, shadowOf(page.findViewById(R.id.rl_item_1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void unpaidPurchaseLeavesTheUserNonVip() {
        VipActivity page = vipPage();
        int orders = web.hits("/subscription/createOrder"), verified = web.hits("/subscription/verifyOrder");
        tap(page.findViewById(R.id.btn_buy));
        waitFor(() -> web.hits("/subscription/createOrder") > orders);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(verified, web.hits("/subscription/verifyOrder"));
        assertEquals(0, web.userLevel(UserHelper.getUserId()));
        assertFalse(UserHelper.isVip());
    }

    @Test
    public void paidPurchaseIsVerifiedAndTheAutoSwitchesWork() {
        VipActivity page = vipPage();
        IabHelper.registerPurchaseForTest(IabHelper.ITEM_TYPE_SUBS, "vip_month");
        web.acceptReceipt(receipt());
        tap(page.findViewById(R.id.btn_buy));
        waitFor(UserHelper::isVip);
        assertEquals(1, web.userLevel(UserHelper.getUserId()));
        assertTrue(SPHelper.getInstance().getBoolean("auto_safe", false));
        assertTrue(AdManager.instance.isSuppressed());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = home();
        AutoSafeActivity safe = open(home, R.id.layout_auto_safe, AutoSafeActivity.class);
        CheckBox safeSwitch = safe.findViewById(R.id.cb_set);
        assertTrue(safeSwitch.isChecked());
        safeSwitch.setChecked(false);
        assertFalse(SPHelper.getInstance().getBoolean("auto_safe", true));
        safeSwitch.setChecked(true);
        assertTrue(SPHelper.getInstance().getBoolean("auto_safe", false));
        assertNull(shadowOf(safe).getNextStartedActivity());

        AutoJunkFileActivity junk = open(home, R.id.layout_auto_trash, AutoJunkFileActivity.class);
        // on for a VIP user
        waitFor(() -> junk.findViewById(R.id.cb_set) != null && ((CheckBox) junk.findViewById(R.id.cb_set)).isChecked());
        CheckBox junkSwitch = junk.findViewById(R.id.cb_set);
        junkSwitch.setChecked(false);
        assertFalse(SPHelper.getInstance().getBoolean("auto_junk_file", true));
        junkSwitch.setChecked(true);
        assertTrue(SPHelper.getInstance().getBoolean("auto_junk_file", false));
    }

    /** The store receipt of the registered purchase, as the billing stand-in hands it over. */
    private static String receipt() {
        IabHelper billing = new IabHelper(RuntimeEnvironment.getApplication(), "key");
        String[] json = new String[1];
        billing.startSetup(result -> { });
        shadowOf(Looper.getMainLooper()).idle();
        try {
            billing.queryInventoryAsync((result, inventory) -> json[0] = inventory.getAllPurchases().get(0).getOriginalJson());
        } catch (IabHelper.IabAsyncInProgressException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        billing.dispose();
        return json[0];
    }

    @Test
    public void nonVipTapOnAnAutoSwitchOpensTheSubscriptionPage() {
        AutoSafeActivity safe = open(home(), R.id.layout_auto_safe, AutoSafeActivity.class);
        CheckBox safeSwitch = safe.findViewById(R.id.cb_set);
        safeSwitch.setChecked(true);
        Intent next = shadowOf(safe).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(safeSwitch.isChecked());
        assertFalse(SPHelper.getInstance().getBoolean("auto_safe", false));
    }

    /** A user's tap: the app ignores a second tap within half a second, so the tap comes after a pause. */
    private static void tap(View v) {
        // ButterKnife takes one tap per main-looper turn; a test that ended right after a tap leaves it waiting
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CommonUtil.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
