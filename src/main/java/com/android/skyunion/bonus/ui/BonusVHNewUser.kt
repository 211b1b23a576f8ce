/*
 * Binds a new-user bonus task to a row inflated from list_item_bonus_new_user, building the title,
 * icon and first-completion dialog the same way as the daily row. Unlike that row, the bottom
 * space follows the task's own flag, no holder map is kept, and the action always stays enabled
 * showing the task's points. A tap maps the task type through BonusConstant.toExecType and sends
 * only that, not the task as JSON.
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
import com.android.skyunion.bonus.util.BonusConstant
import com.android.skyunion.bonus.util.BonusUtil
import com.bumptech.glide.Glide

class BonusVHNewUser(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_bonus_new_user, parent, false))
{
    private val newUserTitle: TextView = itemView.findViewById(R.id.tvNewUserTasksTitle)
    private val tailSpace: View = itemView.findViewById(R.id.tailSpace)
    private val title: TextView = itemView.findViewById(R.id.tvTitle)
    private val action: TextView = itemView.findViewById(R.id.tvAction)
    private val taskIcon: ImageView = itemView.findViewById(R.id.ivTask)

    private var task: DailyTask? = null
    /**
     * True only for the autostart-permission task while BonusCenter is not enabled.
     */
    private fun isPermAutostartPending(task: DailyTask?): Boolean {
        return task?.type == "get_perm_autostart" && !BonusCenter.isEnabled()
    }

    fun bind(data: DailyTask): BonusVHNewUser {
        newUserTitle.visibility = if (data._showDailyTitle) View.VISIBLE else View.GONE
        tailSpace.visibility = if (data._showBottomSpace) View.VISIBLE else View.GONE

        if (data.type == "run_app") {
            // Dialog and report fire only when finished plus pending is zero, e.g. 0 + 0, and
            // again on each rebind while that holds.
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

        val list = InternalBonusCenter.getTaskList(data.type)
        val prefix = list?.getOrNull(0).orEmpty()
        val parsedUrl = InternalBonusCenter.getTaskName(data.type).orEmpty()
        Glide.with(taskIcon.context).load(parsedUrl).into(taskIcon)
        // Example: limit 3, finish 0, pending 1 gives "  1/3"; a limit of 1 or less gives no
        // suffix.
        val suffix = if (data.limit > 1) {
            "  ${data.finish + BonusViewModel.pendingCount(data.type)}" +
                    "<font color= '#ff3964'>/${data.limit}</font>"
        } else {
            ""
        }
        title.text = Html.fromHtml(prefix + suffix)

        // Must follow the task assignment above, since the reward text reads the stored task's
        // points.
        showPointsReward()
        action.setOnClickListener {
            val executeType = BonusConstant.toExecType(data.type)
            InternalBonusCenter.sendToClientWithType(executeType)
                .reportStatus(data.type, show = false, action = true)
        }
        return this
    }

    /**
     * There is no countdown, disabled or completed state here: even a task at its limit shows
     * "+point" and stays tappable.
     */
    private fun showPointsReward() {
        action.visibility = View.VISIBLE
        action.isEnabled = true
        action.text = "+${task?.point ?: 0}"
    }
}
