/*
 * Lays out one list in three blocks: an optional header at position 0, then the new-user tasks,
 * then the regular tasks. Every method works out positions with n1 (1 if header is set) and n2
 * (the new-user count). For example, with a header, 2 new-user tasks and 3 regular tasks, the
 * count is 6 and regular index 1 sits at position 1+2+1=4.
 */
package com.android.skyunion.bonus.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.skyunion.bonus.data.DailyTask
import com.android.skyunion.bonus.data.TasksData

class BonusAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  init {
    // Item ids are plain positions (see getItemId), so an id follows the slot, not the task.
    setHasStableIds(true)
  }

  private val headerType: Int = 1
  private val normalType: Int = 2
  private val newUserType: Int = 4

  /**
   * This map is handed to each BonusVH through setHolders. updateHolder reads it by task type.
   */
  private val holders = HashMap<String, BonusVH>()

  var header: HeaderVH? = null
  var tasks: TasksData? = null

  /**
   * A new-user task is removed outright, and the first and last flags are recomputed over the
   * shorter list before a full refresh. A regular task is only rebound in place at its shifted
   * position.
   */
  fun notifyTaskChanged(task: DailyTask) {
    val index = tasks?.taskListNewUser?.indexOf(task) ?: -1
    if(-1 != index) {
      tasks?.taskListNewUser?.remove(task)
      val size = tasks?.taskListNewUser?.size?:0
      tasks?.taskListNewUser!!.forEachIndexed { i, t ->
        t._showDailyTitle = (i == 0)
        t._showBottomSpace = (i == size - 1)
      }
      notifyDataSetChanged()
      return
    }
    val index2 = tasks?.taskList?.indexOf(task) ?: -1
    val n1 = if (header == null) 0 else 1
    val n2 = tasks?.taskListNewUser?.size ?: 0
    if (-1 != index2) {
      notifyItemChanged(n1 + n2 + index2)
    }
  }

  override fun getItemViewType(position: Int): Int {
    val n1 = if (header == null) 0 else 1
    if (n1 == 1 && position == 0) {
      return headerType
    }
    val n2 = tasks?.taskListNewUser?.size ?: 0
    if (n2 > 0 && position >= n1 && position <= n1 + n2 - 1) {
      return newUserType
    }
    return normalType
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when {
      viewType == headerType -> {
        // Reuses the header set from outside when it exists.
        header ?: HeaderVH(parent)
      }
      viewType == newUserType -> {
        BonusVHNewUser(parent)
      }
      else -> {
        BonusVH(parent).apply {
          setHolders(holders)
        }
      }
    }
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getItemCount(): Int {
    val n1 = if (header == null) 0 else 1
    val n2 = tasks?.taskList?.size ?: 0
    val n3 = tasks?.taskListNewUser?.size ?: 0
    return n1 + n2 + n3 + 0
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val n1 = if (header == null) 0 else 1
    // The header row has no data to bind.
    if (position == 0 && n1 == 1) {
      return
    }
    val size = tasks?.taskListNewUser?.size ?: 0
    if (holder is BonusVH) {
      val task = tasks?.taskList?.get(position - n1 - size)
      // The second argument is true only for the adapter's last row.
      holder.bind(task!!, itemCount - 1 == position)
    } else if (holder is BonusVHNewUser) {
      val task = tasks?.taskListNewUser?.get(position - n1)
      holder.bind(task!!)
    }
  }

  fun updateHolder(type: String, msg: String?) {
    holders[type]?.showActionMessage(type, msg)
  }

  fun clearHolders() {
    holders.clear()
  }
}
