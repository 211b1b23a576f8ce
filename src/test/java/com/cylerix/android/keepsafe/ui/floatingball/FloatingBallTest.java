package com.cylerix.android.keepsafe.ui.floatingball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.command.InitFloatBallCommand;
import com.cylerix.android.keepsafe.service.KeepLiveService;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.cylerix.android.keepsafe.widget.FloatingBallView;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.SPHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Switching the floating ball on in its settings makes the keep-alive service show it on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void foreground(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    private static void waitFor(BooleanSupplier condition) {
        SpeedJobs.waitFor(condition, 60000, 100);
    }

    @Test
    public void switchingTheBallOnShowsItWithTheMemoryFigureOnlyOnTheHomeScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 4L << 30;
        mem.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        SPHelper.getInstance().putBoolean("open_float_ball_switch", false);
        ServiceController<KeepLiveService> service = Robolectric.buildService(KeepLiveService.class).create();
        foreground("com.android.launcher3");

        FloatingBallSettingsActivity a = Robolectric.buildActivity(FloatingBallSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutSettings).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, FloatWindow.INSTANCE.getFloatingBallView());

        a.findViewById(R.id.ivBallShow).performClick();
        assertTrue(SPHelper.getInstance().getBoolean("open_float_ball_switch", false));
        waitFor(() -> FloatWindow.INSTANCE.getFloatingBallView() != null && FloatWindow.INSTANCE.getFloatingBallView().isShowing());
        FloatingBallView ball = FloatWindow.INSTANCE.getFloatingBallView();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(ball));
        TextView memory = ball.findViewById(R.id.tv_memory);
        assertEquals("75%", memory.getText().toString());

        foreground("com.example.game");
        waitFor(() -> ball.getVisibility() == View.GONE);

        SPHelper.getInstance().putBoolean("open_float_ball_switch", false);
        RxBus.getInstance().post(new InitFloatBallCommand());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(ball));
        service.destroy();
    }
}
