/*
 * Shows the points earned for a finished task and lets the user double them. The setters
 * setTaskType, setDescription and setCallback have to be called before show, because onCreate and
 * initView read their values. onCreate reads the balance and the local point value, then sends the
 * task type to the server; pointCallback replaces earningId and point when details come back, and
 * onDestroy unregisters it. showResult plays a coin animation and a balance count-up before it
 * dismisses. pendingPoints and resultShown let onResume replay a result that could not run while
 * the view was missing.
 */
package com.android.skyunion.bonus.ui.video

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.base.BonusBaseDialog
import com.android.skyunion.bonus.core.BonusCenter
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.data.DailyTask
import com.android.skyunion.bonus.util.BonusConstant
import com.android.skyunion.bonus.util.BonusUtil
import com.android.skyunion.bonus.widget.BonusDashView
import com.blankj.utilcode.util.ToastUtils
import com.syvitia.common.DisplayUtil

class TaskDoneDialog : BonusBaseDialog() {
    private var taskType = ""
    private var point = 0
    private var balance = 0L
    private var earningId = 0L
    private var requested = false
    private var doubled = false
    private var description: String? = null
    private var callback: (() -> Unit)? = null
    private var pendingPoints = 0
    private var resultShown = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes sure the balance is read and the server request sent no more than once per
        // instance.
        if (requested) return
        requested = true
        BonusViewModel.tasksData.value?.user?.let {
            // Falls back to 0 when the user or the balance is missing.
            balance = it.balance ?: 0L
        }
        point = BonusViewModel.queryTaskPoinit(taskType)
        InternalBonusCenter.sendTypeToServer(taskType, pointCallback)
    }

    private val pointCallback = object : BonusCenter.IPointResultGet {
        override fun onPointResult(success: Boolean, point: Long, msg: String?) {
        }

        override fun onPointDetailResult(success: Boolean, task: DailyTask?, msg: String?) {
            // earningId becomes 0 when there is no task, and point keeps the local value when the
            // server gives none.
            earningId = task?.earning_id ?: 0L
            point = task?.point ?: point
            view?.findViewById<TextView>(R.id.tvPoints)?.text = "+$point"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bonus_dialog_task_done
    }

    override fun initData() {
    }

    private var lastClickTime = 0L
    override fun initListener() {
    }

    fun setTaskType(type: String): TaskDoneDialog = apply {
        // A non-null result from hasNewUserUndoneTask swaps the key for toFirstType(type). This
        // same key is used for the query, for sending and for removing the callback.
        this.taskType = if(BonusViewModel.hasNewUserUndoneTask(type) == null) {
            type
        } else {
            BonusConstant.toFirstType(type)
        }
    }

    fun setDescription(str: String?): TaskDoneDialog = apply {
        this.description = str
    }

    /**
     * Sets doubled first, so the double button and tvOk stop doing their single-point work; a
     * point of 50 now shows "+100". When earningId is still 0 it falls back to the view model's
     * task; if no id is found, no request is sent.
     */
    fun notifyDismissListener() {
        doubled = true
        view?.findViewById<TextView>(R.id.tvPoints)?.text = "+${point * 2}"
        view?.findViewById<FrameLayout>(R.id.btnDoublePoint)?.isEnabled = false
        if(earningId == 0L) {
            BonusViewModel.getTaskByType(taskType)?.let {
                earningId = it?.earning_id ?: 0L
            }
        }
        if(earningId != 0L) {
            BonusViewModel.requestDoublePoint(earningId, { success ->
                if (success) {
                    // On success the coins animate point * 2 and the dialog then closes; on
                    // failure a toast is shown and the dialog closes.
                    showResult(point * 2) { dismiss() }
                } else {
                    ToastUtils.showShort("net error")
                    dismiss()
                }
            }) { }
        }
    }

    private fun showResult(fromPoint: Int, callback: () -> Unit) {
        // Stored before the view checks, so that if any view is missing, resultShown stays false
        // and onResume tries again.
        pendingPoints = fromPoint
        val tvOk = view?.findViewById<TextView>(R.id.tvOk) ?: return
        val bonusDashView = view?.findViewById<BonusDashView>(R.id.bonusDashView) ?: return
        val btnDoublePoint = view?.findViewById<FrameLayout>(R.id.btnDoublePoint) ?: return
        resultShown = true
        val llResult = view?.findViewById<LinearLayout>(R.id.llResult)!!
        val SourceLocation = IntArray(2)
        llResult.getLocationInWindow(SourceLocation)
        // The start is the centre of llResult in window coordinates; at (100, 400) with size
        // 200x80 it is (200, 440).
        val paddingLeft = SourceLocation[0] + llResult.width / 2
        val paddingTop = SourceLocation[1] + llResult.height / 2

        val targetLocation = IntArray(2)
        bonusDashView?.getLocationInWindow(targetLocation)
        val targetX = targetLocation[0] + bonusDashView.width / 2
        // The target is the horizontal centre of the dash view, 40dp above its top edge.
        val targetY = targetLocation[1] - DisplayUtil.dp2px(40f)

        BonusUtil.startCoinAnim(
            fromPoint,
            paddingLeft, paddingTop,
            targetX, targetY,
            view?.findViewById<RelativeLayout>(R.id.taskDoneLayout)!!,
        ) {
            // Runs the parameter callback, not the callback field.
            callback.invoke()
        }
        // The balance counts up over 2000 ms; a balance of 1000 with 50 points goes from "1000" to
        // "1050".
        bonusDashView?.animateBalance(
            balance.toString(),
            (balance + pendingPoints).toString(),
            2000L
        )
    }

    fun setCallback(callback: (() -> Unit)?): TaskDoneDialog  = apply {
        this.callback = callback
    }

    override fun initView(view: View) {
        description?.let {
            this.view?.findViewById<TextView>(R.id.tvDesc)?.text = it
        }
        this.view?.findViewById<BonusDashView>(R.id.bonusDashView)?.useObserver = false
        this.view?.findViewById<BonusDashView>(R.id.bonusDashView)?.setPoint(balance)
        // Rebuilds the state after the view is recreated: it shows the doubled value and disables
        // the button when doubled is set.
        this.view?.findViewById<TextView>(R.id.tvPoints)?.text = "${if(doubled) point * 2 else point}"
        this.view?.findViewById<FrameLayout>(R.id.btnDoublePoint)?.isEnabled = !doubled
        this.view?.findViewById<FrameLayout>(R.id.btnDoublePoint)?.setOnClickListener {
            InternalBonusCenter.eventReport(16)
            // After doubling, clicks are only reported as events.
            if(!doubled) {
                callback?.invoke()
            }
        }
        this.view?.findViewById<TextView>(R.id.tvOk)?.setOnClickListener {
            InternalBonusCenter.eventReport(17)
            // The first click while the award is not doubled starts the animation and records the
            // time. A later click dismisses only if it comes more than 1500 ms after that click.
            // When onResume started the result, lastClickTime stays 0, so these clicks do nothing
            // and the animation closes the dialog.
            if(doubled) {
                dismiss()
            } else {
                if (resultShown) {
                    if(lastClickTime != 0L) {
                        if(System.currentTimeMillis() - lastClickTime > 1500) {
                            dismiss()
                        }
                    }
                    return@setOnClickListener
                }
                showResult(point) { dismiss() }
            }
            lastClickTime = System.currentTimeMillis()
        }
    }

    override fun onResume() {
        super.onResume()
        // Replays a result that showResult left unshown, and blocks doubling while it runs.
        if (pendingPoints > 0 && !resultShown) {
            view?.findViewById<FrameLayout>(R.id.btnDoublePoint)?.isEnabled = false
            showResult(pendingPoints) { dismiss() }
        }
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Returns false, which leaves every key event unconsumed.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // taskType is set before show, so this removes the same registration that onCreate made.
        BonusCenter.removePointCallback(taskType, pointCallback)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        InternalBonusCenter.eventReport(15)
        super.show(manager, tag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
