/*
 * Shows a full-screen popup listing two text actions, create shortcut and feedback, read from
 * string resources. It reuses the pop_flow_type layout and its rl_flow_type close area, so it
 * looks like the data-type popup, but its rows are plain strings. Selecting a row passes that
 * string to the optional callback and closes the popup. Call show() after construction to display
 * it.
 */
package com.cylerix.android.keepsafe.widget

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.adapter.GameTitleAdapter
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.skyunion.android.base.utils.CommonUtil

class GameTitlePop(private val activity: Activity, private val callBack: OnGameTitlePopCallBack?) :
    PopupWindow(activity), View.OnClickListener {
    private var adapter: GameTitleAdapter? = null

    init {
        initView()
    }

    interface OnGameTitlePopCallBack {
        fun onTitleSelected(item: String)
    }

    private fun initView() {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.pop_flow_type, null)
        view.findViewById<View>(com.cylerix.android.keepsafe.R.id.rl_flow_type).setOnClickListener(this)
        val mRecyclerView: RecyclerView = view.findViewById(R.id.recyclerview)
        val layoutManager = LinearLayoutManager(activity)
        mRecyclerView?.layoutManager = layoutManager
        adapter = GameTitleAdapter()
        mRecyclerView?.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<String> {
            override fun onItemClick(v: View, item: String, pos: Int) {
                // The item passed on is the localized display text itself, so a receiver that
                // compares it must use the same string resources.
                callBack?.onTitleSelected(item)
                dismiss()
            }
        })
        adapter?.add(activity.getString(com.android.skyunion.bonus.R.string.GameAcceleration_CreateShortcut))
        adapter?.add(activity.getString(com.android.skyunion.bonus.R.string.GameAcceleration_Feedback))
        // Once the list is laid out, hand its width to the adapter and redraw the items
        BaseApp.postDelayed(Runnable {
            // titleType lives on GameTitleAdapter itself, so every instance of that adapter shares
            // the last width written. It is 0 if the list has not been laid out when the 100 ms
            // delay ends.
            GameTitleAdapter.titleType = mRecyclerView.width
            adapter?.notifyDataSetChanged()
        }, 100L)
        this.width = LinearLayout.LayoutParams.MATCH_PARENT
        this.height = LinearLayout.LayoutParams.MATCH_PARENT
        this.contentView = view
        animationStyle = R.style.PopupAnimation_up
        this.isFocusable = true
        this.isOutsideTouchable = true
        // A transparent but non-null background is what lets outside touches and the back key
        // dismiss the popup on older platform versions.
        this.setBackgroundDrawable(ColorDrawable(0x00000000))
    }

    //显示
    fun show() {
        try {
            // Errors from showing, for example when the activity's window is gone, are caught and
            // only printed.
            showAtLocation(CommonUtil.getRootView(activity), Gravity.END, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.cylerix.android.keepsafe.R.id.rl_flow_type -> {
                dismiss()
            }
        }
    }
}
