/*
 * Binds one daily bonus task to a RecyclerView row inflated from list_item_bonus: a title with
 * optional progress, a task icon loaded with Glide, and an action area whose look depends on
 * progress, countdown and task type. bind() stores the task that refreshActionState() and
 * showActionMessage() read, and registers this holder under the task type in the map given by
 * setHolders(), so setHolders() must be called before bind() for that entry to appear. bind() ends
 * by refreshing the action with countdown allowed; showActionMessage() later either overrides the
 * text or refreshes with countdown suppressed.
 */
package com.android.skyunion.bonus.ui

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.core.BonusCenter
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.data.DailyTask
import com.android.skyunion.bonus.util.BonusUtil
import com.bumptech.glide.Glide
import com.google.gson.Gson

class BonusVH(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_bonus, parent, false))
{
    private val dailyTasksTitle: TextView = itemView.findViewById(R.id.tvDailyTasksTitle)
    private val title: TextView = itemView.findViewById(R.id.tvTitle)
    private val action: TextView = itemView.findViewById(R.id.tvAction)
    private val actionIcon: ImageView = itemView.findViewById(R.id.ivAction)
    private val taskIcon: ImageView = itemView.findViewById(R.id.ivTask)
    private val actionCoin: View = itemView.findViewById(R.id.ivActionCoin)
    private val tailSpace: View = itemView.findViewById(R.id.tailSpace)
    private val actionLayout: View = itemView.findViewById(R.id.tvActionLayout)

    private var task: DailyTask? = null
    /**
     * Map from task type to the holder showing it; a later bind of the same type replaces the
     * entry, and nothing here removes one.
     */
    private var holders: HashMap<String, BonusVH>? = null

    fun setHolders(holders: HashMap<String, BonusVH>?) {
        this.holders = holders
    }
    /**
     * True only for the autostart-permission task while BonusCenter reports itself not enabled;
     * such rows are handled like run_app rows.
     */
    private fun isPermAutostartPending(task: DailyTask?): Boolean {
        return task?.type == "get_perm_autostart" && !BonusCenter.isEnabled()
    }

    fun bind(data: DailyTask, showTailSpace: Boolean): BonusVH {
        tailSpace.visibility = if (showTailSpace) View.VISIBLE else View.GONE
        dailyTasksTitle.visibility = if (data._showDailyTitle) View.VISIBLE else View.GONE

        if (data.type == "run_app") {
            // Progress counts finished plus pending completions, so the dialog and report happen
            // only when both are zero, e.g. finish 0 and pending 0, and repeat on every rebind
            // while that holds; the dialog shows only if one is returned and the context is a
            // FragmentActivity.
            if (data.finish + BonusViewModel.pendingCount(data.type) == 0) {
                BonusCenter.showTaskDoneDialog("run_app")?.show((itemView.context as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager)
                InternalBonusCenter.reportStatus("run_app", false, true)
            }
        }
        if(isPermAutostartPending(data)) {
            if (data.finish + BonusViewModel.pendingCount(data.type) == 0) {
                BonusCenter.showTaskDoneDialog("get_perm_autostart")?.show((itemView.context as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager)
                InternalBonusCenter.reportStatus("get_perm_autostart", false, true)
            }
        }

        InternalBonusCenter.reportStatus(data.type, show = true, action = false)
        this.task = data
        this.holders?.put(data.type, this)

        val list = InternalBonusCenter.getTaskList(data.type)
        // The first entry of the task list is the title text; a missing list or entry gives an
        // empty prefix.
        val prefix = list?.getOrNull(0).orEmpty()
        val taskIconUrl = InternalBonusCenter.getTaskName(data.type).orEmpty()
        Glide.with(taskIcon.context).load(taskIconUrl).into(taskIcon)
        // Only repeatable tasks get a progress suffix, e.g. limit 5, finish 2, pending 1 gives "
        // 3/5" with "/5" in the accent color; a limit of 1 or less gives none.
        val suffix = if (data.limit > 1) {
            "  ${data.finish + BonusViewModel.pendingCount(data.type)}" +
                    "<font color= '#ff3964'>/${data.limit}</font>"
        } else {
            ""
        }
        title.text = Html.fromHtml(prefix + suffix)
        // Passing false lets a countdown task show its remaining time instead of the reward.
        refreshActionState(enabled = false)

        actionLayout.setOnClickListener {
            // The listener captures this bind's data and sends the whole task as JSON, then
            // reports the action on the returned object.
            val taskJson = Gson().toJson(data)
            InternalBonusCenter.sendToClient(taskJson)
                .reportStatus(data.type, show = false, action = true)
        }
        return this
    }


    /**
     * A non-null message applies only when its type matches the bound task and disables the
     * action; a null message refreshes this row whatever the type, with countdown text suppressed.
     */
    fun showActionMessage(type: String, message: String?) {
        if (message != null) {
            if (type == task?.type) {
                actionLayout.isEnabled = false
                action.isEnabled = false
                action.text = message
                actionCoin.visibility = View.GONE
                action.invalidate()
            }
        } else {
            refreshActionState(enabled = true)
        }
    }

    /**
     * Only enabled == false allows countdown text; null behaves like true.
     */
    private fun refreshActionState(enabled: Boolean?) {
        val type = task?.type.orEmpty()
        // Used only as the progress fallback when no task is bound.
        val finish = BonusViewModel.pendingCount(type)

        if (task?.type == "finish_all_task") {
            actionLayout.visibility = View.GONE
            actionIcon.visibility = View.GONE
            action.visibility = View.GONE
        } else {
            val countdownSeconds = BonusViewModel.computeCountDownSecs(task)
            // A row counts as countdown if its type is listed as one or it has seconds left.
            val isCountdown = BonusViewModel.containsCountDownTaskType(type) || countdownSeconds > 0

            // The countdown text is only shown when the caller did not force the reward state
            val taskEnabled = isCountdown && enabled == false
            action.visibility = View.VISIBLE

            // Tappable only while finish differs from limit, no countdown shows, and the task is
            // neither run_app nor pending autostart.
            action.isEnabled =
                task?.finish != task?.limit && !taskEnabled && task?.type != "run_app" && !isPermAutostartPending(task)

            actionLayout.isEnabled = action.isEnabled

            // With no task this compares pending count against 0, which is false, so the row shows
            // as completed; e.g. finish 3, limit 3 also lands there, with the icon visible and the
            // button hidden.
            val actionText = if ((task?.finish ?: finish) < (task?.limit ?: 0)) {
                // These types show the icon instead of a button even while unfinished.
                if (task?.type == "run_app" || isPermAutostartPending(task)) {
                    actionIcon.visibility = View.VISIBLE
                    actionLayout.visibility = View.INVISIBLE
                    ""
                } else if (taskEnabled) {
                    actionIcon.visibility = View.INVISIBLE
                    actionLayout.visibility = View.VISIBLE
                    actionCoin.visibility = View.GONE
                    BonusUtil.formatDuration(countdownSeconds)
                } else {
                    actionIcon.visibility = View.INVISIBLE
                    actionLayout.visibility = View.VISIBLE
                    actionCoin.visibility = View.VISIBLE
                    "+${task?.point ?: 0}"
                }
            } else {
                actionIcon.visibility = View.VISIBLE
                actionLayout.visibility = View.INVISIBLE
                ""
            }
            action.text = actionText
        }
    }
}
