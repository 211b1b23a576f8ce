package com.cylerix.android.keepsafe.ui.vip;

import static com.cylerix.android.keepsafe.SpeedJobs.tap;
import static com.cylerix.android.keepsafe.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.utils.IabHelper;
import com.cylerix.android.keepsafe.Screens;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.AdManager;
import com.ikeepapps.android.novasecurity.R;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.common.UserHelper;
import com.skyunion.android.base.utils.SPHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The subscription page, the purchase against the billing stand-in, the VIP-only auto switches. */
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

    private static WebApiServer web;

    @BeforeClass
    public static void servers() throws Exception {
        Screens.servers();
    }

    @After
    public void leave() {
        Screens.leave();
        IabHelper.clearPurchaseForTest(null);
        AdManager.instance.setSuppressed(false);
    }

    /** The app started as a user starts it; the home screen. */
    private static MainActivity home() {
        if (!UserHelper.isLoggedIn()) web = Screens.newUser();
        return Screens.build(MainActivity.class, null);
    }


    /** Taps a home entry and builds the screen it opens. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // screens the start opened before
        }
        tap(from.findViewById(id));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Screens.build(cls, next);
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
        View price = page.findViewById(R.id.tv_discount_price_3), row = page.findViewById(R.id.rl_item_3);
        while (price != row && price.getParent() instanceof View) price = (View) price.getParent();
        assertTrue("the price is shown in its plan row", price == row && row.isShown());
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
        // the VIP page is not offered (the splash may still be opening home meanwhile)
        for (Intent i; (i = shadowOf(safe).getNextStartedActivity()) != null; ) {
            assertFalse(VipActivity.class.getName().equals(i.getComponent().getClassName()));
        }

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

}
