package com.cylerix.android.keepsafe.ui.game;

import android.os.Bundle;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.model.GameModel;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.AppUtilsKt;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;

import java.util.List;

/**
 * Game boost page: stops the apps running in the background (not the game, not this app), shows
 * how many were stopped, then launches the game ({@code key_game}) and closes.
 * {@code from_type} 0 = the game grid.
 */
public class GameAccelelrateAnimalActivity extends BaseActivity {
    public static final long LAUNCH_DELAY_MS = 1500L;

    private GameModel game;
    private int stopped;
    private boolean launched;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_accelerate_animal;
    }

    @Override
    protected void initExtra() {
        Object extra = getIntent().getSerializableExtra("key_game");
        game = extra instanceof GameModel ? (GameModel) extra : null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar.setSubPageTitle(R.string.GameAcceleration_Name);
        if (game == null) {
            finish();
            return;
        }
        stopped = boostBackgroundApps();
        TextView name = findViewById(R.id.tv_game_name);
        if (name != null) name.setText(game.getAppName());
        TextView status = findViewById(R.id.tv_boost_status);
        if (status != null) status.setText(getString(R.string.GameAcceleration_Boosted, stopped));
        BaseApp.postDelayed(this::launchGame, LAUNCH_DELAY_MS);
    }

    /** Stops every background app but the game and this app; returns how many were stopped. */
    private int boostBackgroundApps() {
        List<String> running = AppUtilsKt.getRunningPackages(this);
        int count = 0;
        for (String pkg : running) {
            if (pkg.equals(getPackageName()) || pkg.equals(game.getPackageName())) continue;
            AppUtilsKt.killBackgroundProcess(this, pkg);
            count++;
        }
        return count;
    }

    public int getStoppedCount() {
        return stopped;
    }

    void launchGame() {
        if (launched || isFinishing()) return;
        launched = true;
        AppUtilsKt.launchApp(this, game.getPackageName());
        finish();
    }
}
