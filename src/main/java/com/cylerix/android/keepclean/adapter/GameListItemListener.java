package com.cylerix.android.keepclean.adapter;

import com.skyunion.android.base.model.AppInfo;

/** Clicks on a row of the add-game list: add the app as a game, or remove it. */
public interface GameListItemListener {
    void onAddApp(int position, AppInfo info);

    void onRemoveApp(int position, AppInfo info);
}
