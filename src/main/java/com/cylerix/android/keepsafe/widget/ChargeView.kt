/*
 * Runs a floating charging panel with a light and a dark layout, picked by the choose_style1
 * preference (true by default, giving the light one), whose three charging stages are recolored by
 * BatteryReceiveCommand events from RxBus. initView sets the buttons and makes the first
 * subscription. Detaching disposes it, and a later attach subscribes again. Each event either dims
 * all stages or highlights one, chosen by batteryModel.parent.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.cylerix.android.keepsafe.command.BatteryReceiveCommand
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.ui.charge.PowerMsgActivity
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseFloatView
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.common.UserModel
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_charge_view.view.*

class ChargeView(context: Context?) : BaseFloatView(context) {
    // Holds the current RxBus subscription. It stays null until registerRxBus runs and is kept
    // after dispose, so onAttachedToWindow can tell a finished subscription from a live one.
    private var disposable: Disposable? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribes again only after an earlier subscription was disposed, so the first attach
        // after initView does not add a second subscriber.
        if (disposable?.isDisposed == true) {
            registerRxBus()
        }
    }

    override fun onDetachedFromWindow() {
        // Disposing before the view leaves the window stops events from recoloring views that are
        // no longer shown.
        disposable?.dispose()
        super.onDetachedFromWindow()
    }
    override fun getLayoutResourceId(): Int {
        return R.layout.layout_charge_view
    }

    init {
        initData()
    }

    override fun initView() {
        super.initView()
        initListeners()
        registerRxBus()
    }

    // A false isCharging dims all three stages through applyDarkStyle, and a true one lets
    // setUpCharging light one stage. The empty error handler lets a failing stream end without an
    // uncaught error.
    private fun registerRxBus() {
        disposable = RxBus.getInstance().toObservable(BatteryReceiveCommand::class.java).subscribe(
                { batteryReceiveCommand ->
                    val userModel = batteryReceiveCommand.batteryModel
                    if (!userModel.isCharging) {
                        applyDarkStyle()
                    } else {
                        setUpCharging(batteryReceiveCommand)
                    }
                }
        ) { }
    }

    // Both styles pick the stage from batteryModel.parent the same way: 50 picks the first,
    // exactly 100 the third, and 90 the second. Only the picked stage turns charge_green, and
    // stages lit by earlier events keep that color until applyDarkStyle runs.
    private fun setUpCharging(batteryReceiveCommand: BatteryReceiveCommand) {
        if (SPHelper.getInstance().getBoolean("choose_style1", true)) {
            if (batteryReceiveCommand.batteryModel.parent < 80) {
                tv_normal_charge_light.setTextColor(resources.getColor(R.color.charge_green))
                img_charging_1_light.setImageResource(R.drawable.ic_charging_light)
            } else if (batteryReceiveCommand.batteryModel.parent == 100) {
                tv_turbulent_light.setTextColor(resources.getColor(R.color.charge_green))
                img_charging_3_light.setImageResource(R.drawable.ic_turbulent_flow_light)
            } else {
                tv_charging_2_light.setTextColor(resources.getColor(R.color.charge_green))
                img_charging_light.setImageResource(R.drawable.ic_continue_charging_light)
            }
        } else {
            if (batteryReceiveCommand.batteryModel.parent < 80) {
                tv_normal_charge.setTextColor(resources.getColor(R.color.charge_green))
                img_charging_1.setImageResource(R.drawable.ic_charging_light)
            } else if (batteryReceiveCommand.batteryModel.parent == 100) {
                tv_turbulent.setTextColor(resources.getColor(R.color.charge_green))
                img_charging_3.setImageResource(R.drawable.ic_turbulent_flow_light)
            } else {
                tv_charging_2.setTextColor(resources.getColor(R.color.charge_green))
                img_charging.setImageResource(R.drawable.ic_continue_charging_light)
            }
        }

    }

    // Resets all three stages of the layout in use: tv_charge_light text with the dark variants of
    // the light drawables, or the base t5 color with the plain dark drawables.
    private fun applyDarkStyle() {
        if (SPHelper.getInstance().getBoolean("choose_style1", true)) {
            tv_normal_charge_light.setTextColor(resources.getColor(R.color.tv_charge_light))
            img_charging_1_light.setImageResource(R.drawable.ic_charging_light_dark)
            tv_turbulent_light.setTextColor(resources.getColor(R.color.tv_charge_light))
            img_charging_3_light.setImageResource(R.drawable.ic_turbulent_flow_light_dark)
            tv_charging_2_light.setTextColor(resources.getColor(R.color.tv_charge_light))
            img_charging_light.setImageResource(R.drawable.ic_continue_charging_light_dark)
        } else {
            tv_normal_charge.setTextColor(resources.getColor(com.skyunion.android.base.R.color.t5))
            img_charging_1.setImageResource(R.drawable.ic_charging_dark)
            tv_turbulent.setTextColor(resources.getColor(com.skyunion.android.base.R.color.t5))
            img_charging_3.setImageResource(R.drawable.ic_turbulent_flow_dark)
            tv_charging_2.setTextColor(resources.getColor(com.skyunion.android.base.R.color.t5))
            img_charging.setImageResource(R.drawable.ic_continue_charging_dark)
        }
    }

    private fun initData() {

    }

    override fun loadData() {
    }

    // Reports the show event, sets has_show_charge_view to true and makes exactly one layout
    // visible. It sets handlers on the buttons of both layouts, even though only one is shown.
    private fun initListeners() {
        UpEventUtil.reportEvent("Desk_BatteryProtection_Show")
        SPHelper.getInstance().putBoolean("has_show_charge_view", true)
        if (SPHelper.getInstance().getBoolean("choose_style1", true)) {
            layout_charge_light.visibility = View.VISIBLE
            layout_charge_dark.visibility = View.GONE
        } else {
            layout_charge_light.visibility = View.GONE
            layout_charge_dark.visibility = View.VISIBLE
        }
        btn_charge_dark.setOnClickListener {
            UpEventUtil.reportEvent("Desk_BatteryProtection_SeeDetail")
            checkUser()
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from this view's context, which
            // Android requires when that context is not an Activity.
            context.startActivity(Intent(context, PowerMsgActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("charge_from_view",true)
            })
            dismiss()
        }
        btn_charge_light.setOnClickListener {
            checkUser()
            UpEventUtil.reportEvent("Desk_BatteryProtection_SeeDetail")
            context.startActivity(Intent(context, PowerMsgActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("charge_from_view",true)
            })
            dismiss()
        }
        // The close buttons in either layout only report the close event and dismiss.
        btnCloseDark.setOnClickListener {
            checkUser()
            UpEventUtil.reportEvent("Desk_BatteryProtection_Close")
            dismiss()
        }
        btnCloseLight.setOnClickListener {
            checkUser()
            UpEventUtil.reportEvent("Desk_BatteryProtection_Close")
            dismiss()
        }
    }

    fun checkUser() {
        var userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
        if (userModel != null && TextUtils.isEmpty(userModel.user_id)) {
            // 不登录
        }
    }
}
