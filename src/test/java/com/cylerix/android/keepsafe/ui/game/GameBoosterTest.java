package com.cylerix.android.keepsafe.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.SpeedJobs;
import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper;
import com.cylerix.android.keepsafe.data.model.GameModel;
import com.cylerix.android.keepsafe.ui.dialog.GameAccelerateGuide3Dialog;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.ikeepapps.android.novasecurity.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game booster opened from the game shortcut's deep link (mode 29). */
@RunWith(RobolectricTestRunner.class)
public class GameBoosterTest {
    private static ServerSocket pingTarget;

    @BeforeClass
    public static void servers() throws Exception {
        SpeedJobs.servers();
        pingTarget = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("ping.host", "127.0.0.1");
        System.setProperty("ping.port", String.valueOf(pingTarget.getLocalPort()));
    }

    @AfterClass
    public static void stopPingTarget() throws Exception {
        pingTarget.close();
    }

    private static RecyclerView tiles(Activity grid, int count) {
        RecyclerView tiles = grid.findViewById(R.id.recyclerview);
        SpeedJobs.waitFor(() -> tiles.getAdapter().getItemCount() == count && tiles.getChildCount() == count);
        return tiles;
    }

    private static View tile(RecyclerView tiles, int i) {
        return tiles.getChildAt(i).findViewById(R.id.rl_game_item);
    }

    private static void addRacer() {
        new GameDaoHelper().insertGameModel(new GameModel("com.example.racer", "Racer", System.currentTimeMillis(), null));
    }

    @Test
    public void addingAGameStoresItAndShowsItInTheGrid() {
        SpeedJobs.install("com.example.racer", "Racer");
        GameAccelerateActivity grid = SpeedJobs.next(SpeedJobs.home(29), GameAccelerateActivity.class);
        SpeedJobs.tap(tile(tiles(grid, 1), 0));   // the "add game" tile
        Intent add = shadowOf(grid).peekNextStartedActivityForResult().intent;
        GameListActivity list = SpeedJobs.next(grid, GameListActivity.class);
        RecyclerView apps = list.findViewById(com.cylerix.android.keepsafe.R.id.recyclerview);
        SpeedJobs.waitFor(() -> apps.getChildCount() == 1);
        SpeedJobs.tap(apps.getChildAt(0).findViewById(R.id.rl_game_list_item));
        assertTrue(new GameDaoHelper().hasGame("com.example.racer"));
        list.onBackPressed();
        shadowOf(grid).receiveResult(add, shadowOf(list).getResultCode(), null);

        RecyclerView tiles = tiles(grid, 2);
        assertEquals("Racer", ((TextView) tiles.getChildAt(0).findViewById(R.id.gameName)).getText().toString());
        TextView latency = grid.findViewById(R.id.tv_net);
        SpeedJobs.waitFor(() -> latency.getText().toString().contains(" ms"));
    }

    /** The first visit's guide on the booster's screen, once its view is up. */
    private static GameAccelerateGuide3Dialog guide(GameAccelerateActivity grid) {
        for (Fragment f : grid.getSupportFragmentManager().getFragments()) {
            if (f instanceof GameAccelerateGuide3Dialog && f.getView() != null) return (GameAccelerateGuide3Dialog) f;
        }
        return null;
    }

    @Test
    public void theFirstVisitsGuideOutlivesARotation() {
        ActivityController<GameAccelerateActivity> grid = Robolectric.buildActivity(GameAccelerateActivity.class,
                SpeedJobs.started(SpeedJobs.home(29), GameAccelerateActivity.class)).setup();
        SpeedJobs.waitFor(() -> guide(grid.get()) != null);
        grid.recreate();
        SpeedJobs.waitFor(() -> guide(grid.get()) != null);
        TextView text = guide(grid.get()).getView().findViewById(R.id.dialog_content);
        assertEquals(grid.get().getString(R.string.GameAcceleration_Guide_AddGame), text.getText().toString());
    }

    @Test
    public void removingAGameDropsIt() {
        SpeedJobs.install("com.example.racer", "Racer");
        addRacer();
        GameAccelerateActivity grid = SpeedJobs.next(SpeedJobs.home(29), GameAccelerateActivity.class);
        RecyclerView tiles = tiles(grid, 2);
        tile(tiles, 0).performLongClick();   // edit mode
        SpeedJobs.waitFor(() -> tiles.getChildCount() == 2);
        SpeedJobs.tap(tile(tiles, 0));
        assertFalse(new GameDaoHelper().hasGame("com.example.racer"));
        assertEquals(1, tiles.getAdapter().getItemCount());
    }

    @Test
    public void tappingAGameBoostsThenLaunchesIt() {
        SpeedJobs.install("com.example.racer", "Racer");
        addRacer();
        GameAccelerateActivity grid = SpeedJobs.next(SpeedJobs.home(29), GameAccelerateActivity.class);
        SpeedJobs.tap(tile(tiles(grid, 2), 0));
        GameAccelelrateAnimalActivity boost = SpeedJobs.next(grid, GameAccelelrateAnimalActivity.class);
        List<String> started = new ArrayList<>();
        SpeedJobs.waitFor(() -> {
            Intent i = shadowOf(boost).getNextStartedActivity();
            if (i != null) started.add(i.getComponent() == null ? i.toString() : i.getComponent().getPackageName());
            return started.contains("com.example.racer");
        });
        assertTrue(boost.isFinishing());
    }

    @Test
    public void theShortcutOpensTheBooster() {
        GameAccelerateActivity grid = SpeedJobs.next(SpeedJobs.home(29), GameAccelerateActivity.class);
        grid.onClickRightBtn();
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerview);
        SpeedJobs.waitFor(() -> menu.getChildCount() == 2);
        SpeedJobs.tap(menu.getChildAt(0));   // "create shortcut"

        ShortcutManager shortcuts = (ShortcutManager) RuntimeEnvironment.getApplication().getSystemService(Context.SHORTCUT_SERVICE);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent open = pinned.get(0).getIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(29, open.getIntExtra("intent_param_mode", 0));
    }
}
