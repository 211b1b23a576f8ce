package com.android.skyunion.bonus.ui;

import static com.cylerix.android.keepsafe.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.skyunion.bonus.R;
import com.android.skyunion.bonus.core.InternalBonusCenter;
import com.android.skyunion.bonus.data.BonusViewModel;
import com.android.skyunion.bonus.data.EmailBody;
import com.android.skyunion.bonus.ui.record.ViewRecordActivity;
import com.android.skyunion.bonus.ui.exchange.AvailableExchangeDialog;
import com.android.skyunion.bonus.ui.exchange.DoExchangeDialog;
import com.android.skyunion.bonus.ui.paypal.PaypalBindingDialog;
import com.cylerix.android.keepsafe.Screens;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanAnimationActivity;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.util.BonusUtils;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.common.UserHelper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Earn tab against the local bonus server: tasks, points, records, PayPal, withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    private static WebApiServer web;
    private static MainActivity home;

    @BeforeClass
    public static void servers() throws Exception {
        Screens.servers();
    }

    @After
    public void leave() {
        Screens.leave();
    }

    /** A new device's first start; the bonus center keeps its task list for the whole process. */
    private static void newUser() {
        web = Screens.newUser();
        BonusViewModel.INSTANCE.clearTasksData();
    }

    /** The app started as a user starts it, on the Earn tab; returns the tab once its task list is in. */
    private static BonusFragment earnTab() {
        if (!UserHelper.isLoggedIn()) newUser();
        int lists = web.hits("/point/task/list");
        home = Screens.build(MainActivity.class, null);
        ((ViewPager) home.findViewById(com.ikeepapps.android.novasecurity.R.id.view_pager)).setCurrentItem(1);
        BonusFragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof BonusFragment) tab = (BonusFragment) f;
        RecyclerView rv = tab.getView().findViewById(R.id.rv);
        waitFor(() -> web.hits("/point/task/list") > lists && rv.getAdapter().getItemCount() > 1);
        return tab;
    }

    private static HeaderVH header(BonusFragment tab) {
        return ((BonusAdapter) ((RecyclerView) tab.getView().findViewById(R.id.rv)).getAdapter()).getHeader();
    }

    private static <T extends Fragment> T dialog(FragmentActivity a, Class<T> cls) {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    @Test
    public void taskListShowsTheServersTasks() {
        BonusFragment tab = earnTab();
        BonusAdapter list = (BonusAdapter) ((RecyclerView) tab.getView().findViewById(R.id.rv)).getAdapter();
        // the header, the 6 daily tasks and the 5 new-user tasks of the server's start file
        assertEquals(12, list.getItemCount());
        assertEquals("exec_clean_up", list.getTasks().getTaskList().get(0).getType());
        assertEquals("first_security_scan", list.getTasks().getTaskListNewUser().get(0).getType());
        assertEquals(20, list.getTasks().getTaskList().get(0).getPoint());
        // a caller of the list request learns that it succeeded
        Boolean[] outcome = {null};
        BonusViewModel.INSTANCE.requestTasksData(null, ok -> {
            outcome[0] = ok;
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> outcome[0] != null);
        assertTrue(outcome[0]);
    }

    @Test
    public void finishingACleanCreditsItsPointsOnce() {
        earnTab();
        String user = UserHelper.getUserId();
        long balance = web.balance(user);
        cleanUp();
        waitFor(() -> web.balance(user) == balance + 20 && BonusViewModel.INSTANCE.pendingCount("exec_clean_up") == 0);
        int done = web.hits("/point/task/done");
        cleanUp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(balance + 20, web.balance(user));
        assertTrue(web.hits("/point/task/done") <= done + 1);
    }

    /** A junk clean run to its end, its last screen opened as the junk list opens it. */
    private static void cleanUp() {
        IntentUtil.openTrashCleanAnimation(home, new ArrayList<>(), 0L, false, 2);
        Activity page = Screens.build(TrashCleanAnimationActivity.class, lastStarted(home));
        waitFor(() -> shadowOf(page).getNextStartedActivity() != null);
    }

    @Test
    public void recordsListTheCreditedTask() {
        BonusFragment tab = earnTab();
        String user = UserHelper.getUserId();
        long balance = web.balance(user);
        // a new user's first scan earns the new-user task's points
        BonusUtils.INSTANCE.onEventType("exec_security_scan");
        waitFor(() -> web.balance(user) == balance + 100 && BonusViewModel.INSTANCE.pendingCount("first_security_scan") == 0);
        // Records, from the Earn tab's header: the points page lists the credited task
        header(tab).getViewRecords().performClick();
        Intent open = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(ViewRecordActivity.class.getName(), open.getComponent().getClassName());
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        System.setErr(new java.io.PrintStream(err, true));
        RecyclerView rv = Screens.build(ViewRecordActivity.class, open).findViewById(R.id.recycler_view);
        waitFor(() -> rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.tvNum) != null);
        System.setErr(stderr);
        // the pull-to-refresh header finds the support-library classes it looks for
        assertTrue(err.toString(), !err.toString().contains("NoClassDefFoundError"));
        assertTrue(((TextView) rv.getChildAt(0).findViewById(R.id.tvNum)).getText().toString().contains("100"));
    }

    @Test
    public void paypalEmailsThatDoNotMatchAreRefused() {
        BonusFragment tab = earnTab();
        String user = UserHelper.getUserId();
        assertNull(web.paypalEmail(user));
        header(tab).getExchange().performClick();
        PaypalBindingDialog binding = dialog(tab.requireActivity(), PaypalBindingDialog.class);
        View v = binding.getView();
        ((EditText) v.findViewById(R.id.et_account1)).setText("me@example.com");
        ((EditText) v.findViewById(R.id.et_account2)).setText("me@example.org");
        int edits = web.hits("/point/user/edit");
        v.findViewById(R.id.txv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(edits, web.hits("/point/user/edit"));
        assertNull(web.paypalEmail(user));
        ((EditText) v.findViewById(R.id.et_account2)).setText("me@example.com");
        v.findViewById(R.id.txv_submit).performClick();
        waitFor(() -> "me@example.com".equals(web.paypalEmail(user)));
        // once bound, the exchange goes on to the amounts
        dialog(tab.requireActivity(), AvailableExchangeDialog.class);
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefusedBelowItRecorded() {
        AvailableExchangeDialog amounts = exchangeWithBalance(15000);
        String user = UserHelper.getUserId();
        View v = amounts.getView();
        waitFor(() -> v.findViewById(R.id.exchangeItemView2).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.exchangeItemView2).performClick(); // 50000 points, $5
        assertTrue(!v.findViewById(R.id.tvOk).isEnabled());
        v.findViewById(R.id.exchangeItemView1).performClick(); // 10000 points, $1
        assertTrue(v.findViewById(R.id.tvOk).isEnabled());
        int applied = web.hits("/point/withdrawal/apply");
        v.findViewById(R.id.tvOk).performClick();
        DoExchangeDialog confirm = dialog(amounts.requireActivity(), DoExchangeDialog.class);
        confirm.getView().findViewById(R.id.tvOk).performClick();
        waitFor(() -> web.balance(user) == 5000);
        assertEquals(applied + 1, web.hits("/point/withdrawal/apply"));
    }

    @Test
    public void anExchangeCostingTheWholeBalanceCanBeConfirmed() {
        View v = exchangeWithBalance(10000).getView();
        waitFor(() -> v.findViewById(R.id.exchangeItemView1).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.exchangeItemView1).performClick(); // 10000 points, $1: the whole balance
        assertTrue(v.findViewById(R.id.tvOk).isEnabled());
    }

    /** A new user with PayPal bound and the given balance opens Exchange from the Earn tab. */
    private AvailableExchangeDialog exchangeWithBalance(long points) {
        newUser();
        String user = UserHelper.getUserId();
        InternalBonusCenter.INSTANCE.getBonusApi().setPaypalEmail(new EmailBody("me@example.com")).blockingFirst();
        web.addPoints(user, points - web.balance(user));
        BonusFragment tab = earnTab();
        header(tab).getExchange().performClick();
        return dialog(tab.requireActivity(), AvailableExchangeDialog.class);
    }

    @Test
    public void aRecreatedBonusPageHoldsOneBonusList() {
        if (!UserHelper.isLoggedIn()) newUser();
        ActivityController<BonusActivity> page = Robolectric.buildActivity(BonusActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            int inFrame = 0;
            for (Fragment f : page.get().getSupportFragmentManager().getFragments()) if (f.getId() == R.id.bonusFrame) inFrame++;
            assertEquals(1, inFrame);
            assertEquals(1, ((ViewGroup) page.get().findViewById(R.id.bonusFrame)).getChildCount());
        } finally {
            page.pause().stop().destroy();
        }
    }

    /** The last screen this one started. */
    private static Intent lastStarted(Activity from) {
        Intent last = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) last = i;
        return last;
    }
}
