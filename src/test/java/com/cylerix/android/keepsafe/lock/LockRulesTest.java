package com.cylerix.android.keepsafe.lock;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.cylerix.android.keepsafe.lock.ui.guide.LockGuidePersenter;
import com.cylerix.android.keepsafe.lock.ui.guide.LockGuideView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.skyunion.android.base.utils.SPHelper;
import com.trello.rxlifecycle2.LifecycleTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the app lock rests on: PIN set-up and check, and where "locked" is kept. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {
    private final List<Integer> results = new ArrayList<>();
    private int cancels;
    private final LockCallBack callBack = new LockCallBack() {
        @Override public void onUnlockResult(int result) { if (result != 9) results.add(result); }
        @Override public void onCancel() { cancels++; }
    };

    private static void type(NumberUnLockView pad, String pin) {
        for (char c : pin.toCharArray()) key(pad, String.valueOf(c)).performClick();
    }

    private static View key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && label.contentEquals(v.getContentDescription())) return v;
            if (v instanceof ViewGroup) { View found = key((ViewGroup) v, label); if (found != null) return found; }
        }
        return null;
    }

    private NumberUnLockView pad(boolean setup) {
        NumberUnLockView pad = new NumberUnLockView(RuntimeEnvironment.getApplication());
        pad.setSettingMode(setup);
        pad.setCallBack(callBack);
        return pad;
    }

    @Test
    public void pinEnteredTwiceIsSavedAndThenUnlocks() {
        NumberUnLockView setup = pad(true);
        type(setup, "2580");
        setup.nextStep();
        type(setup, "2580");
        assertEquals(Arrays.asList(1, 2), results);
        assertEquals("2580", SPHelper.getInstance().getObject("sp_gesture_lock", PassWordModel.class).getNumberPassWord());

        results.clear();
        NumberUnLockView unlock = pad(false);
        unlock.initState();
        type(unlock, "1111");
        unlock.clearInput(true); // what the unlock screen does when the shake ends
        type(unlock, "2580");
        assertEquals(Arrays.asList(-1, 0), results);
    }

    @Test
    public void mismatchedSecondPinIsRefusedAndNothingSaved() {
        NumberUnLockView setup = pad(true);
        type(setup, "1234");
        type(setup, "4321");
        assertEquals(Arrays.asList(1, 3), results);
        assertNull(SPHelper.getInstance().getObject("sp_gesture_lock", PassWordModel.class));
    }

    @Test
    public void tooManyWrongPinsReportCancel() {
        PassWordModel model = new PassWordModel();
        model.setNumberPassWord("2580");
        SPHelper.getInstance().putObject("sp_gesture_lock", model);
        NumberUnLockView unlock = pad(false);
        unlock.initState();
        for (int i = 0; i < 3; i++) { type(unlock, "0000"); unlock.clearInput(true); }
        assertEquals(1, cancels);
        assertEquals(Arrays.asList(-1, -1, -1), results);
    }

    @Test
    public void appLockedInTheListIsSeenByTheLockWatcher() {
        LocalAppDaoHelper dao = new LocalAppDaoHelper(null);
        LocalApp app = new LocalApp("com.example.chat");
        app.setAppName("Chat");
        dao.saveApp(app);
        assertFalse(dao.hasLockedSlots());
        app.setIsLocked(true);
        dao.updateApp(app);
        assertTrue(dao.hasLockedSlots());
        assertTrue(dao.isPkgLocked("com.example.chat"));
    }

    @Test
    public void pickerLocksEverySelectedAppNotOnlyRecommendedOnes() {
        LocalAppDaoHelper dao = new LocalAppDaoHelper(null);
        LocalApp mail = new LocalApp("com.example.mail");
        mail.setIsRecommended(true);
        LocalApp notes = new LocalApp("com.example.notes");
        dao.saveApp(mail);
        dao.saveApp(notes);
        List<LocalApp> shown = new ArrayList<>();
        LockGuidePersenter presenter = new LockGuidePersenter(RuntimeEnvironment.getApplication(), new LockGuideView() {
            @Override public void showApps(List<LocalApp> apps) { shown.addAll(apps); }
            @Override public <X> LifecycleTransformer<X> bindToLifecycle() { return null; }
        });
        presenter.loadApps();
        for (LocalApp a : shown) a.setSelected(true);
        presenter.lockApps(shown);
        assertTrue(dao.isPkgLocked("com.example.mail"));
        assertTrue(dao.isPkgLocked("com.example.notes"));
    }
}
