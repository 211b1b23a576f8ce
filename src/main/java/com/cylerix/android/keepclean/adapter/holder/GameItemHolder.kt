/*
 * Row view for one game in the grid, with cached child lookups. bind fills the icon, name and
 * badges, then wires click and long-click on the whole row to the listener. An item whose package
 * name is "GAME_ADD" is drawn as the add-game tile.
 */
package com.cylerix.android.keepclean.adapter.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.model.GameModel
import com.skyunion.android.base.coustom.view.adapter.BaseHolder
import com.skyunion.android.base.utils.BitmapUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.GlideUtils

class GameItemHolder : BaseHolder<GameModel> {
    private var views: HashMap<Int, View?>? = null
    private var listener: OnGameItemClickListener? = null
    private var del: Boolean = false
    /**
     * The adapter also resets this through setDel before each bind.
     */
    constructor(context: Context?, del: Boolean) : super(context) {
        this.del = del
    }

    interface OnGameItemClickListener {
        fun onItemClick(item: GameModel)
        fun onItemLongClick(item: GameModel)
    }

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.view_game_item
    }

    override fun bind(item: GameModel?) {
    }

    fun setDel(del: Boolean) {
        this.del = del
    }

    fun setOnGameItemClickListener(listener: OnGameItemClickListener?) {
        this.listener = listener
    }

    fun bind(item: GameModel?, position: Int?) {
        if (item != null) {
            // The add tile gets a fixed label and icon and hides both badges, whatever del is.
            if ("GAME_ADD" == item!!.getPackageName()) {
                (this.findCachedView(R.id.gameName) as TextView).setText(getContext()?.getString(
                    com.android.skyunion.bonus.R.string.GameAcceleration_AddGame))
                (this.findCachedView(R.id.gameIcon) as ImageView?)?.setImageResource(com.ikeepapps.android.novasecurity.R.drawable.icon_games_add)
                (this.findCachedView(R.id.iv_del) as ImageView?)?.visibility = View.GONE
                (this.findCachedView(R.id.iv_lock) as ImageView?)?.visibility = View.GONE
            } else {
                // Icon bytes are decoded to a square bitmap of dp2px(60f) pixels per side before
                // being passed to Glide.
                val size: Int = DeviceUtils.dp2px(60f)
                val icon = BitmapUtil.bytesToBitmap(if (item == null) null else item?.icon, size, size)
                GlideUtils.loadImage(getContext(), icon, this.findCachedView(R.id.gameIcon) as ImageView?)
                (this.findCachedView(R.id.gameName) as TextView).setText(if (item == null) null else item?.appName)
                (this.findCachedView(R.id.iv_del) as ImageView?)?.visibility = if (del) View.VISIBLE else View.GONE
                (this.findCachedView(R.id.iv_lock) as ImageView?)?.visibility = View.GONE
            }
            (this.findCachedView(R.id.rl_game_item) as RelativeLayout?)?.setOnClickListener {
                // Handlers are replaced on every bind, so a reused row reports the item bound now;
                // with no listener the click does nothing.
                listener?.onItemClick(item)
            }
            (findCachedView(R.id.rl_game_item) as RelativeLayout?)?.setOnLongClickListener {
                listener?.onItemLongClick(item)
                // Returning true consumes the long click, so no plain click follows it.
                true
            }
        }
    }

    /**
     * Each id is looked up once and cached per holder; a null result counts as uncached, so a
     * missing id is searched again on every call.
     */
    fun findCachedView(viewId: Int): View? {
        if (this.views == null) {
            this.views = HashMap<Int, View?>()
        }

        var view = this.views!!.get(viewId)
        if (view == null) {
            view = findViewById<View>(viewId)
            this.views!!.put(viewId, view)
        }
        return view
    }
}
