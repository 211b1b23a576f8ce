/*
 * Recycler adapter listing installed apps as AppInfo rows. It creates one GameListItemHolder per
 * row and hands the constructor's listener to every bind, so each row can report add or remove
 * taps.
 */
package com.cylerix.android.keepclean.adapter

import android.view.ViewGroup

import com.cylerix.android.keepclean.adapter.holder.GameListItemHolder
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.skyunion.android.base.model.AppInfo

class GameListAdapter : BaseRecyclerAdapter<AppInfo, GameListItemHolder> {
    private var listener: GameListItemListener

    constructor(listener: GameListItemListener) : super() {
        this.listener = listener
    }

    /**
     * 创建view
     */
    override fun onCreateItemView(parent: ViewGroup?, viewType: Int): GameListItemHolder {
        return createHolder(parent, viewType)
    }

    /**
     * 绑定数据
     */
    override fun onBindItemView(view: GameListItemHolder?, item: AppInfo?, position: Int) {
        bindHolder(view, item, position)
    }

    /**
     * 创建item
     */
    protected fun createHolder(parent: ViewGroup?, viewType: Int): GameListItemHolder {
        return GameListItemHolder(parent?.context)
    }

    /**
     * 绑定数据
     */
    protected fun bindHolder(holder: GameListItemHolder?, item: AppInfo?, position: Int) {
        // The listener goes in on every bind rather than at creation, so a reused row always
        // reports its current position and item.
        holder?.bind(item, position, listener)
    }
}
