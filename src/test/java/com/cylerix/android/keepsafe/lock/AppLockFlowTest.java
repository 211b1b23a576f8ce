package com.cylerix.android.keepsafe.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.dialog.Necessary2Dialog;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.ui.applock.AppLockActivity;
import com.cylerix.android.keepsafe.lock.ui.guide.LockGuideActivity;
import com.cylerix.android.keepsafe.lock.ui.security.ResetLockPswActivity;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.ikeepapps.android.novasecurity.R;
import com.ikeepapps.stub.server.WebApiServer;
import com.skyunion.android.base.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The lock watcher start gate; a locked app brought to the front is held behind the PIN
 * overlay until it is unlocked in the lock list; "forgot password" resets the PIN with the code the
 * local server mails.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockFlowTest {
    private static final String PKG = "com.example.chat";

    /** The PIN pad key with the given label (its content description). */
    public static View key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && label.contentEquals(String.valueOf(v.getContentDescription()))) return v;
            if (v instanceof ViewGroup) { View found = key((ViewGroup) v, label); if (found != null) return found; }
        }
        return null;
    }

    private static void type(NumberUnLockView pad, String pin) {
        for (char c : pin.toCharArray()) key(pad, String.valueOf(c)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        return condition.getAsBoolean();
    }

    private static void toFront(Application app, String pkg, long time) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, time, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private static UnlockView overlay(Application app) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View v : wm.getViews()) if (v instanceof UnlockView && v.isAttachedToWindow()) return (UnlockView) v;
        return null;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.app_name);
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void lockedAppInFrontAsksForThePinUntilUnlockedInTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        LocalAppDaoHelper dao = new LocalAppDaoHelper(app);
        LocalApp chat = new LocalApp(PKG);
        chat.setAppName("Chat");
        chat.setIsRecommended(true);
        dao.saveApp(chat);

        LockGuideActivity picker = Robolectric.buildActivity(LockGuideActivity.class).setup().get();
        picker.findViewById(R.id.btn_protect_num).performClick();   // "Protect 1": the recommended app
        ShadowLooper.idleMainLooper();
        NumberUnLockView setPin = picker.findViewById(R.id.number_unlock_view);
        type(setPin, "2580");
        type(setPin, "2580");
        assertTrue("the picked app is locked once the PIN is set", waitFor(() -> dao.isPkgLocked(PKG)));

        LockService service = new LockService(app);
        service.init();
        service.startWorkThread();
        try {
            long now = System.currentTimeMillis();
            toFront(app, PKG, now);
            assertTrue("the locked app brings up the unlock overlay", waitFor(() -> overlay(app) != null));
            UnlockView shown = overlay(app);
            NumberUnLockView pad = shown.findViewById(R.id.number_unlock_view);
            type(pad, "1111");
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue("a wrong PIN is refused", shown.isAttachedToWindow());
            assertFalse(dao.isSetUnLockPkg(PKG));
            type(pad, "2580");
            assertFalse("the right PIN lets the app through", shown.isAttachedToWindow());
            assertTrue(dao.isSetUnLockPkg(PKG));

            toFront(app, "com.android.launcher3", System.currentTimeMillis());  // home: the pass ends (events older than 5 s are not read)
            assertTrue(waitFor(() -> !dao.isSetUnLockPkg(PKG)));
            AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            row(list.findViewById(R.id.recyclerView), "Chat").performClick();
            assertTrue("unlocked in the list", waitFor(() -> !dao.isPkgLocked(PKG)));
            toFront(app, PKG, System.currentTimeMillis());
            waitFor(() -> overlay(app) != null);
            assertNull("an app unlocked in the list is not held any more", overlay(app));
        } finally {
            service.stopWorkThread();
        }
    }

    @Test
    public void lockWatcherStartsOnceAPinAndALockedAppExist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockService service = LockService.getInstance(app);
        service.init();
        service.startWorkThread();
        assertFalse("no PIN, no locked app: nothing to watch", LockService.isRunning());

        PassWordModel pin = new PassWordModel();
        pin.setNumberPassWord("2580");
        SPHelper.getInstance().putObject("sp_gesture_lock", pin);
        LocalAppDaoHelper dao = new LocalAppDaoHelper(app);
        LocalApp chat = new LocalApp(PKG);
        chat.setAppName("Chat");
        chat.setIsLocked(true);
        dao.saveApp(chat);
        service.startWorkThread();

        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        service.startWorkThread();
        try {
            assertTrue(LockService.isRunning());
        } finally {
            service.stopWorkThread();
        }
        assertFalse(LockService.isRunning());
    }

    @Test
    public void forgottenPinIsResetWithTheCodeMailedByTheLocalServer() throws Exception {
        WebApiServer server = new WebApiServer(0).start();
        System.setProperty("webapi.base.url", server.url());
        Class<?> holder = Class.forName(DataManager.class.getName() + "$DataManagerHolder");
        Field instance = holder.getDeclaredField("instance");
        instance.setAccessible(true);
        Object appClient = instance.get(null);
        instance.set(null, DataManager.class.getDeclaredConstructor().newInstance());   // a client for this test's server
        try {
        DataManager.getInstance().getUserInfo().blockingFirst();
        SPHelper.getInstance().putString("secret_email", "me@example.com");

        ResetLockPswActivity reset = Robolectric.buildActivity(ResetLockPswActivity.class, new Intent()).setup().get();
        EditText email = reset.findViewById(R.id.lock_email_input);
        assertEquals("me@example.com", email.getText().toString());
        reset.findViewById(R.id.lock_send_code).performClick();
        String code = null;
        for (int i = 0; i < 50 && code == null; i++) { Thread.sleep(50); code = server.lastMailCode("me@example.com"); }
        assertNotNull("the server mailed no code", code);
        ((EditText) reset.findViewById(R.id.lock_code_input)).setText("000000".equals(code) ? "111111" : "000000");
        reset.findViewById(R.id.lock_confirm_code).performClick();
        for (int i = 0; i < 20; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        assertTrue("a wrong code must not open the reset", reset.getSupportFragmentManager().getFragments().isEmpty());

        ((EditText) reset.findViewById(R.id.lock_code_input)).setText(code);
        reset.findViewById(R.id.lock_confirm_code).performClick();
        for (int i = 0; i < 40 && reset.getSupportFragmentManager().getFragments().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse("the right code opens the new-password screen", reset.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(2, server.hits("/mail/verify"));
        } finally {
            instance.set(null, appClient);             // the next app start sets the same bonus client again
            server.stop();
        }
    }

    /** The usage-access dialogs the screen holds. */
    private static List<Necessary2Dialog> permissionDialogs(AppLockActivity screen) {
        List<Necessary2Dialog> found = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof Necessary2Dialog) found.add((Necessary2Dialog) f);
        return found;
    }

    @Test
    public void permissionDialogStaysOpenWhenTheUserLeavesAndComesBack() {
        // usage access as on a new device (never granted): the lock list asks for it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ActivityController<AppLockActivity> screen = Robolectric.buildActivity(AppLockActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, permissionDialogs(screen.get()).size());
        Dialog shown = permissionDialogs(screen.get()).get(0).getDialog();
        // to another app and back, the dialog still up
        screen.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, permissionDialogs(screen.get()).size());
        assertSame("the open dialog is kept, not closed and opened again", shown, permissionDialogs(screen.get()).get(0).getDialog());
        assertTrue(shown.isShowing());
    }
}
