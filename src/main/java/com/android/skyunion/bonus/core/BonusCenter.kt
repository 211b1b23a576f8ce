/*
 * Singleton facade for the bonus feature. Its setters forward configuration (Retrofit, withdrawal
 * limits, maps, observers, event reporting) to InternalBonusCenter and return the object so calls
 * can be chained. The query helpers read task state from BonusViewModel. The UI helpers build the
 * hint screen, the task-done dialog and task card views from that same task state. Because the
 * task checks read BonusViewModel.tasksData, they yield null or nothing until the tasks have been
 * loaded, for example through ensureTasksLoaded.
 */
package com.android.skyunion.bonus.core

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentManager
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.data.DailyTask
import com.android.skyunion.bonus.ui.BonusClientVH
import com.android.skyunion.bonus.ui.hint.HintActivity
import com.android.skyunion.bonus.ui.hint.HintDialog
import com.android.skyunion.bonus.ui.video.TaskDoneDialog
import com.android.skyunion.bonus.util.BonusEventReport
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.SPHelper
import retrofit2.Retrofit

// 1.封装界面 2.对外接口暴露
object BonusCenter {

    /**
     * Defaults to true, and the shown methods return this flag without checking it themselves.
     */
    fun isEnabled() = enabled

    private var enabled = true

    fun setEnabled(enabled: Boolean) : BonusCenter {
        this.enabled = enabled
        return this
    }

    fun setRetrofit(retro: Retrofit): BonusCenter {
        InternalBonusCenter.setRetrofit(retro)
        return this
    }

    fun setWithdrawalConfig(config: IWithdrawalConfig?) : BonusCenter {
        InternalBonusCenter.setWithdrawalConfig(config)
        return this
    }

    /**
     * The map is handed to InternalBonusCenter.addTaskLists as it is.
     */
    fun setHeaders(map: Map<String, List<String>>?) : BonusCenter {
        InternalBonusCenter.addTaskLists(map)
        return this
    }

    fun setCommonParams(map: Map<String, String>) : BonusCenter {
        InternalBonusCenter.addTaskTypes(map)
        return this
    }

    fun addMsgObserver(msgObserver: MsgObserver) : BonusCenter {
        InternalBonusCenter.addMsgObserver(msgObserver)
        return this
    }

    fun removeMsgObserver(msgObserver: MsgObserver) : BonusCenter {
        InternalBonusCenter.removeMsgObserver(msgObserver)
        return this
    }

    /**
     * The JSON string and optional callback are passed to InternalBonusCenter.sendToServer, and
     * the result comes back through IPointGet.
     */
    fun loadPointConfig(json: String, get: IPointGet? = null) : BonusCenter {
        InternalBonusCenter.sendToServer(json, get)
        return this
    }

    fun removePointCallback(taskType: String, pointGet: IPointGet) : BonusCenter {
        BonusViewModel.removeCallback(taskType, pointGet)
        return this
    }

    fun setEventReporter(one: BonusEventReport): BonusCenter {
        InternalBonusCenter.addEventReport(one)
        return this
    }

    fun startHintActivity(context: Context) {
        context.startActivity(Intent(context, HintActivity::class.java))
    }

    fun showMoneyRulesHint(manager: FragmentManager) {
        // The preference defaults to true when it is unset, and it is only read here, so the
        // dialog shows until some other code stores false.
        if (SPHelper.getInstance().getBoolean("sp_show_money_rules_once_bool", true)) {
            HintDialog().show(manager)
        }
    }

    /**
     * Builds a dialog but does not show it, so the caller must display the returned instance. Null
     * means the task type is unknown, the task has reached its limit or its countdown is still
     * running.
     */
    fun showTaskDoneDialog(taskType: String, function: (() -> Unit)? = null,
                           description: String? = null, extra: String? = null): TaskDoneDialog? {
        BonusViewModel.getTaskByType(taskType)?.apply {
            var pendingCount = BonusViewModel.pendingCount(taskType)
            // Pending completions count toward the limit. For example, with limit 5 and finish 3,
            // one pending gives 4 < 5 and returns a dialog, while two pending gives 5 and returns
            // null.
            if (pendingCount + finish < limit && BonusViewModel.computeCountDownSecs(this) <= 0L) {
                return TaskDoneDialog().setTaskType(taskType).setCallback(function)
                    .setDescription(description)
            }
        }
        return null
    }

    fun getPaypalEmail() = BonusViewModel.tasksData.value?.user?.paypal_email

    fun ensureTasksLoaded() {
        // A fetch is requested only when the task list is null or empty, so repeated calls after
        // loading do nothing.
        if ((BonusViewModel.tasksData.value?.taskList?.size ?: 0) > 0) {
            return
        }
        BonusViewModel.requestTasksData()
    }

    fun getTaskPoints(type: String) = BonusViewModel.queryTaskPoinit(type)

    fun getUndoneTaskTypes() = BonusViewModel.queryUndoneTypesForSafeLite()

    /**
     * Returns the card for taskType, or null if that task is unknown. When the video task can
     * still be done, the card is marked with setCompleted(true) and replaced by the video task
     * card after a delay.
     */
    @RequiresApi
    fun createTaskView(parent: ViewGroup, taskType: String, radiusDp: Int = 2,
                       @ColorInt color: Int = BaseApp.getInstance().context.resources.getColor(R.color.bonus_color_red),
                       elevationDp: Int = 2, strokeDp: Int = 1): View? {
        BonusViewModel.getTaskByType(taskType)?.apply {
            val watchTask = BonusViewModel.getTaskByType("view_video_ads")
            val countdown = BonusViewModel.computeCountDownSecs(watchTask)
            val pendingCount = BonusViewModel.pendingCount("view_video_ads")
            // Elvis binds tighter than ==. For example, with limit 3, finish 2 and one pending, 1
            // + 2 == 3 gives completed = true.
            val completed = pendingCount + (watchTask?.finish ?: 0) == watchTask?.limit ?: 0
            // True only when the video task exists, is below its limit and its countdown is
            // exactly zero.
            val allDone = watchTask != null && completed.not() && countdown == 0L
            val taskItem = BonusClientVH(parent).setCompleted(allDone).bind(this, radiusDp, color,
                elevationDp).itemView
            if (allDone) {
                val videoTask = BonusClientVH(parent).bind(watchTask!!, radiusDp, color,
                    elevationDp).itemView
                // The swap runs one second later and only if the card has a parent by then, so a
                // card that was never attached is left as it is.
                taskItem.postDelayed({
                    taskItem.parent?.apply {
                        // Slides the card left by its own full width (x from 0 to -1 in relative
                        // units) over 500 ms.
                        var animationOut = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
                        animationOut.duration = 500L
                        animationOut.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationRepeat(animation: Animation) {
                            }
                            override fun onAnimationStart(animation: Animation) {
                            }
                            // The card is removed only after the slide-out finishes, so it stays
                            // visible while it moves.
                            override fun onAnimationEnd(animation: Animation) {
                                (this@apply as ViewGroup).removeView(taskItem)
                            }
                        })
                        taskItem.startAnimation(animationOut)
                        (this@apply as ViewGroup).addView(videoTask)
                        // Enters from one width to the right (x from 1 to 0), running at the same
                        // time as the slide-out.
                        val animationIn = TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f)
                        animationIn.duration = 500L
                        animationIn.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationRepeat(animation: Animation) {
                            }
                            override fun onAnimationStart(animation: Animation) {
                            }
                            override fun onAnimationEnd(animation: Animation) {
                            }
                        })
                        videoTask.startAnimation(animationIn)
                    }
                }, 1000L)
            }
            return taskItem
        }
        return null
    }

    /**
     * Extends IPointGet with a detailed result that also carries the DailyTask.
     */
    interface IPointResultGet: IPointGet {
        fun onPointDetailResult(success: Boolean, dailyTask: DailyTask?, message: String?)
    }

    interface IPointGet {
        fun onPointResult(success: Boolean, points: Long, message: String?)
    }
}
