/*
 * Row for one installed app in the game picker. It shows the icon and name and ticks the checkbox
 * when GameDaoHelper already stores the package. A tap reports a removal or an addition to the
 * listener passed into bind. Child views are cached by id.
 */
package com.cylerix.android.keepclean.adapter.holder

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cylerix.android.keepclean.adapter.GameListItemListener
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper
import com.skyunion.android.base.coustom.view.adapter.BaseHolder
import com.skyunion.android.base.model.AppInfo

class GameListItemHolder : BaseHolder<AppInfo> {
    private var views: HashMap<Int, View?>? = null
    private var listener: GameListItemListener? = null

    constructor(context: Context?) : super(context)

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.view_game_list_item
    }

    fun getListener(): GameListItemListener? {
        return listener
    }

    fun setListener(listener: GameListItemListener?) {
        this.listener = listener
    }

    override fun bind(item: AppInfo?) {
    }

    fun bind(appInfo: AppInfo?, position: Int, listener: GameListItemListener) {
        (this.findCachedView(R.id.gameIcon) as ImageView?)?.let {
            it.setImageDrawable(
                appInfo?.applicationInfo?.loadIcon(
                    getContext().packageManager
                )
            )
        }
        (this.findCachedView(R.id.gameName) as TextView?)?.let { it.setText(appInfo?.name) }
        // Read once per bind and captured by the click handler, so the choice between add and
        // remove reflects the stored state at bind time until the row is bound again.
        val hasGame: Boolean = GameDaoHelper().hasGame(appInfo?.packageName);
        (this.findCachedView(R.id.cb_app) as CheckBox?)?.let { it.isChecked = hasGame }
        (this.findCachedView(R.id.rl_game_list_item) as RelativeLayout?)?.setOnClickListener {
            if (hasGame) {
                listener?.onRemoveApp(position, appInfo)
            } else {
                listener?.onAddApp(position, appInfo)
            }
        }
    }

    /**
     * A null result from findViewById is stored but treated as uncached, so a missing id is
     * searched again on each call.
     */
    fun findCachedView(viewId: Int): View? {
        if (this.views == null) {
            this.views = HashMap<Int, View?>()
        }
        var view: View? = this.views?.get(viewId)
        if (view == null) {
            view = findViewById<View>(viewId)
            this.views?.put(viewId, view)
        }
        return view
    }

}
