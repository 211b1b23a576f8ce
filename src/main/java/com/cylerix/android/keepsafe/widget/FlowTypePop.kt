/*
 * Shows a full-screen popup listing two data choices, mobile and Wi-Fi, each built from a string
 * and two drawables. Construction inflates the layout, fills the list and sets up the window, and
 * show() then places it over the activity's root view. Picking a row hands that FlowType to the
 * optional callback and closes the popup, while a tap on the rl_flow_type view only closes it.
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
import com.cylerix.android.keepsafe.adapter.FlowTypeAdapter
import com.cylerix.android.keepsafe.data.FlowType
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter
import com.skyunion.android.base.utils.CommonUtil

/**
 * callBack may be null, in which case a selection only dismisses the popup.
 */
class FlowTypePop(private val activity: Activity, private val callBack: OnFlowTypePopCallBack?) :
    PopupWindow(activity), View.OnClickListener {
    private var adapter: FlowTypeAdapter? = null

    init {
        initView()
    }

    interface OnFlowTypePopCallBack {
        fun onFlowTypeSelected(item: FlowType)
    }

    private fun initView() {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_flow_type, null)
        view.findViewById<View>(com.cylerix.android.keepsafe.R.id.rl_flow_type).setOnClickListener(this)
        val mRecyclerView: RecyclerView = view.findViewById(R.id.recyclerview)
        val layoutManager = LinearLayoutManager(activity)
        mRecyclerView?.layoutManager = layoutManager
        adapter = FlowTypeAdapter()
        mRecyclerView?.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<FlowType> {
            override fun onItemClick(v: View, item: FlowType, pos: Int) {
                // The callback runs before dismiss(), so it gets the choice while the popup is
                // still showing.
                callBack?.onFlowTypeSelected(item)
                dismiss()
            }
        })
        adapter?.add(FlowType(com.android.skyunion.bonus.R.string.DataMonitoring_Mobiledata, R.drawable.flow_ic_mobile2, R.drawable.flow_ic_mobile1))
        adapter?.add(FlowType(com.android.skyunion.bonus.R.string.DataMonitoring_Wifidata, R.drawable.flow_ic_wifi2, R.drawable.flow_ic_wifi1))
        // Once the list is laid out, hand its width to the adapter and redraw the items
        BaseApp.postDelayed(Runnable {
            // defaultType is set through the class, not this adapter instance, so every
            // FlowTypeAdapter shares the last width written. If the list has not been laid out
            // when the 100 ms delay ends, the width read here is 0.
            FlowTypeAdapter.defaultType = mRecyclerView.width
            adapter?.notifyDataSetChanged()
        }, 100L)
        this.width = LinearLayout.LayoutParams.MATCH_PARENT
        this.height = LinearLayout.LayoutParams.MATCH_PARENT
        this.contentView = view
        animationStyle = R.style.PopupAnimation_up
        // Being focusable and outside-touchable with a non-null background lets a back press or a
        // touch outside close the popup.
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.setBackgroundDrawable(ColorDrawable(0x00000000))
    }

    //显示
    fun show() {
        try {
            // With both sizes set to MATCH_PARENT the popup covers the window. A failure here,
            // such as an invalid window token, is only printed, and the popup stays hidden.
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
