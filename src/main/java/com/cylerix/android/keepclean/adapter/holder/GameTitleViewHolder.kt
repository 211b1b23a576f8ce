/*
 * Item view for one title string in the game menu. bind sets the text and, when
 * GameTitleAdapter.titleType is positive, applies it as a fixed pixel width. It then picks a
 * background: the create-shortcut and feedback labels get their own selector drawables, and any
 * other label gets the layout's original background.
 */
package com.cylerix.android.keepclean.adapter.holder

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.adapter.GameTitleAdapter
import com.syvitia.common.DisplayUtil
import com.skyunion.android.base.coustom.view.adapter.BaseHolder

class GameTitleViewHolder : BaseHolder<String> {
    private var views: HashMap<Int, View?>? = null
    private var defaultBackground: Drawable? = null
    private var defaultBackgroundSaved = false

    constructor(context: Context?) : super(context)

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.item_game_title
    }

    override fun bind(item: String?) {
        if (item != null) {
            val tv: android.widget.TextView? = findCachedView(R.id.tv_name) as TextView?
            tv?.text = item
            // With titleType 0 or less the layout keeps its own width; with 300 the row becomes
            // 300 px wide and 40dp high.
            if (GameTitleAdapter.titleType > 0) {
                val relativeLayout: android.widget.RelativeLayout? =
                    findCachedView(R.id.rl_flow_type_item) as RelativeLayout?
                relativeLayout?.layoutParams = RelativeLayout.LayoutParams(GameTitleAdapter.titleType, DisplayUtil.dp2px(40f))
            }
            // The original background is captured once, before any replacement, so a reused holder
            // can restore it after showing one of the two special labels.
            if (!defaultBackgroundSaved) {
                defaultBackground = findCachedView(R.id.rl_flow_type_item)?.background
                defaultBackgroundSaved = true
            }
            // Matching compares the text with the current locale's strings, so any label equal to
            // either string gets the special background.
            if (item == getContext().getString(com.android.skyunion.bonus.R.string.GameAcceleration_CreateShortcut)) {
                (findCachedView(R.id.rl_flow_type_item) as RelativeLayout?)?.setBackgroundResource(com.ikeepapps.android.novasecurity.R.drawable.selector_menu_top)
            } else if (item == getContext().getString(com.android.skyunion.bonus.R.string.GameAcceleration_Feedback)) {
                (findCachedView(R.id.rl_flow_type_item) as RelativeLayout?)?.setBackgroundResource(com.ikeepapps.android.novasecurity.R.drawable.selector_menu_bom)
            } else {
                (findCachedView(R.id.rl_flow_type_item) as RelativeLayout?)?.background = defaultBackground
            }
        }
    }

    /**
     * Views are cached per id, and a null lookup is retried on the next call.
     */
    fun findCachedView(viewId: Int): View? {
        if (views == null)
            views = HashMap<Int, View?>()
        var view = views!!.get(viewId)
        if (view == null) {
            view = findViewById<View>(viewId)
            views!!.put(viewId, view)
        }
        return view
    }
}
