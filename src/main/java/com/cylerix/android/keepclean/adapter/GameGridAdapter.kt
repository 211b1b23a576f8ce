/*
 * Recycler adapter showing GameModel items in a grid. It builds each GameItemHolder with the
 * current del flag and click listener, and passes del to the holder again on every bind.
 */
package com.cylerix.android.keepclean.adapter

import android.view.ViewGroup

import com.cylerix.android.keepclean.adapter.holder.GameItemHolder
import com.cylerix.android.keepsafe.data.model.GameModel
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter

class GameGridAdapter : BaseRecyclerAdapter<GameModel, GameItemHolder>() {
    /**
     * A plain field that triggers no refresh, so a change shows only when rows are bound again.
     */
    var del: Boolean = false
    private var listener: GameItemHolder.OnGameItemClickListener? = null

    override fun onCreateItemView(parent: ViewGroup?, viewType: Int): GameItemHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindItemView(view: GameItemHolder?, item: GameModel?, position: Int) {
        bindHolder(view, item, position)
    }

    /**
     * 创建item
     */
    protected fun createHolder(parent: ViewGroup?, viewType: Int): GameItemHolder {
        val holder = GameItemHolder(parent?.context, del)
        // The listener is captured at creation, so it must be set before holders are built;
        // earlier holders keep the old one.
        holder.setOnGameItemClickListener(listener)
        return holder
    }

    /**
     * 绑定数据
     */
    protected fun bindHolder(holder: GameItemHolder?, item: GameModel?, position: Int) {
        holder?.setDel(del)
        holder?.bind(item, position)
    }

    fun setOnGameItemClickListener(listener: GameItemHolder.OnGameItemClickListener?) {
        this.listener = listener
    }

}
