/*
 * Binds one DailyTask into a card row: a title with progress, a description with points, and an
 * action button. The button's state comes from the finish count, pending count and cooldown. While
 * a cooldown runs, an Rx countdown rewrites the button text each second. When it ends,
 * setStatusText(null) runs updateAction again to pick the next state. Tasks of type view_video_ads
 * take their own path and watch BonusViewModel.userFinish through a forever observer. The detach
 * listener disposes the countdown and removes that observer, so bind must run before updateAction
 * can work with a task.
 */
package com.android.skyunion.bonus.ui

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.core.BonusCenter
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.data.DailyTask
import com.android.skyunion.bonus.util.BonusUtil
import com.google.gson.Gson
import com.syvitia.common.DisplayUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class BonusClientVH(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.list_item_bonus_client, parent, false)
) {

  private val cardView = itemView.findViewById<CardView>(R.id.cardView)
  private val titleView = itemView.findViewById<TextView>(R.id.tvTitle)
  private val descView = itemView.findViewById<TextView>(R.id.tvDesc)
  private val actionView = itemView.findViewById<TextView>(R.id.tvAction)
  private val actionLayout = itemView.findViewById<FrameLayout>(R.id.tvActionLayout)

  /**
   * Set by bind and replaced by userFinishObserver with a fresh copy from the view model.
   */
  var task: DailyTask? = null
  var disposable: Disposable? = null

  /**
   * Read only inside updateAction, so a change shows once updateAction runs again.
   */
  private var completed: Boolean = false

  fun getActionView(): TextView {
    return actionView
  }

  /**
   * True for the autostart task while BonusCenter reports it is not enabled.
   */
  private fun isAutoStartPending(task: DailyTask?): Boolean {
    return task?.type == "get_perm_autostart" && !BonusCenter.isEnabled()
  }

  private fun createRoundedBackground(color: Int): Drawable {
    val bg = GradientDrawable()
    bg.shape = GradientDrawable.RECTANGLE
    bg.cornerRadius = DisplayUtil.dp2px(2F).toFloat()
    bg.setColor(color)
    return bg
  }

  private fun bindTitle(task: DailyTask) {
    // Entry 0 of getTaskList is used as the title; 1 is the description and 2 the button label. A
    // missing entry gives empty text.
    val title = InternalBonusCenter.getTaskList(task.type)?.getOrNull(0) ?: ""
    var total = ""
    // Progress counts pending completions too; for example, finish 1, pending 1 and limit 5 gives
    // "  2/5", with "/5" in the accent color.
    if (task.limit > 1) {
      total = "  " + (task.finish + BonusViewModel.pendingCount(task.type)) +
          "<font color= '#ff3964'>" + "/" + task.limit + "</font>"
    }
    titleView.text = Html.fromHtml(title + total)
  }

  /**
   * userFinishObserver is declared below, but it is only read when the detach callback fires,
   * after construction ends.
   */
  init {
    // One listener is added per holder. On detach it stops the countdown and removes the
    // userFinish observer, which observeForever never removes by itself.
    itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewDetachedFromWindow(v: View?) {
        disposable?.dispose()
        BonusViewModel.userFinish.removeObserver(userFinishObserver)
      }

      override fun onViewAttachedToWindow(v: View?) {
      }
    })
  }

  fun bind(data: DailyTask, conner: Int, color: Int, elevation: Int): BonusClientVH {
    cardView.radius = DisplayUtil.dp2px(conner).toFloat()
    // An Error from setting elevation is printed and swallowed, so the rest of the row still
    // binds.
    try {
      cardView.elevation = DisplayUtil.dp2px(elevation).toFloat()
    } catch (e: Error) {
      e.printStackTrace()
    }

    // A zero color keeps the current button background. Otherwise the enabled state gets the color
    // and the disabled state gets gray, both with 2dp corners.
    if (color != 0) {
      val d = StateListDrawable()
      d.addState(intArrayOf(android.R.attr.state_enabled), createRoundedBackground(color))
      d.addState(intArrayOf(-android.R.attr.state_enabled), createRoundedBackground(cardView.context.resources.getColor(R.color.bonus_color_gray)))
      actionView.background = d
    }

    task = data

    bindTitle(task!!)

    val desc = InternalBonusCenter.getTaskList(task!!.type)?.getOrNull(1) ?: ""
    // Method 3 shows a fixed label plus the trailing symbol in gift instead of "+point".
    val point = if (data.method == 3) " " + titleView.context.getText(R.string.MoneyList_Integral_Text) else "  +" + data.point + titleView.context.getText(R.string.MoneyList_Text_integral)
    var gift = if (data.method == 3) "\uD83C\uDF81" else ""
    descView.text = Html.fromHtml(
        desc + "<font color= '#ff3964'> " +
            point + " </font>" + gift
    )

    actionView.setOnClickListener {
      val json = Gson().toJson(data)
      InternalBonusCenter.sendToClient(json).reportFinish(data.type, false, true)
    }
    // button status
    updateAction()

    return this
  }

  fun setCompleted(b: Boolean): BonusClientVH {
    completed = b
    return this
  }

  /**
   * If the video countdown is still running, the button opens the other-task tab. Otherwise it
   * starts the video and starts observing userFinish for when it completes.
   */
  fun updateVideoAction() {
    val task = BonusViewModel.getTaskByType("view_video_ads")
    val need = BonusViewModel.computeCountDownSecs(task)
    actionView.isEnabled = true
    if (need > 0) {
      actionView.setOnClickListener {
        InternalBonusCenter.sendToClient(BonusUtil.buildTypeJson("client_type_tab_bonus_20200825"))
      }
      actionView.text = actionView.context.getText(R.string.MoneyList_Entrance_Othertask)
    } else {
      actionView.setOnClickListener {
        InternalBonusCenter.sendToClient(BonusUtil.buildTypeJson("view_video_ads"))
      }

      actionView.text = InternalBonusCenter.getTaskList("view_video_ads")?.getOrNull(2)
      BonusViewModel.userFinish.observeForever(userFinishObserver)
    }
  }

  fun updateAction() {
    // button status
    disposable?.dispose()
    val type = task?.type ?: ""
    val needAdd = BonusViewModel.pendingCount(type)
    actionView.visibility = View.VISIBLE
    actionLayout.visibility = View.VISIBLE
    if (task?.type == "view_video_ads") {
      updateVideoAction()
      return
    }
    // Full progress, such as finish 2 plus pending 1 against limit 3, or a pending autostart
    // permission, sends the button to the other-task tab.
    if (((task?.finish ?: 0) + needAdd) == (task?.limit ?: 0) || isAutoStartPending(task)) {
      actionView.isEnabled = true
      actionView.setOnClickListener {
        InternalBonusCenter.sendToClient(BonusUtil.buildTypeJson("client_type_tab_bonus_20200825"))
      }
      actionView.text = actionView.context.getText(if (completed) R.string.MoneyList_operating_Complete else R.string.MoneyList_Entrance_Othertask)
    } else {
      val last = BonusViewModel.getLastTimeFinish(task)
      // Remaining cooldown in ms is cooldown minus the time since the last finish; for example,
      // 60000 - 20000 elapsed gives 40000, so 40 s. Integer division turns anything under 1000 ms
      // into 0, which enables the button.
      val need = (task?.cooldown ?: 0L) - System.currentTimeMillis() + last
      val available = need / 1000
      if (available <= 0) {
        actionView.isEnabled = true
        actionView.text = InternalBonusCenter.getTaskList(type)?.getOrNull(2)
      } else {
        actionView.isEnabled = false
        val limit = available
        actionView.text = BonusUtil.formatDuration(available)
        // Emits 0 to available-1, the first one at once, so the text shows 40, 39 … 1. onComplete
        // then re-evaluates the state via setStatusText(null).
        Observable.intervalRange(0, available, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Long> {
              override fun onComplete() {
                setStatusText(null)
              }

              override fun onSubscribe(d: Disposable) {
                disposable = d
              }

              override fun onNext(t: Long) {
                setStatusText(BonusUtil.formatDuration(limit - t))
              }

              override fun onError(e: Throwable) {
              }
            })
      }

    }
    // The wrapping layout mirrors the button's enabled state.
    actionLayout.isEnabled = actionView.isEnabled
  }

  /**
   * Reacts only when the finished types include view_video_ads. It reloads this row's task,
   * redraws the title and points the button at the other-task tab.
   */
  private val userFinishObserver = Observer<List<String>> {
    if (it != null && it.contains("view_video_ads")) {
      task = BonusViewModel.getTaskByType(task?.type)
      task?.let { t ->
        bindTitle(t)
      }
      actionView.text = actionView.context.getText(R.string.MoneyList_Entrance_Othertask)
      actionView.setOnClickListener {
        InternalBonusCenter.sendToClient(BonusUtil.buildTypeJson("client_type_tab_bonus_20200825"))
      }
    }
  }

  /**
   * Text puts the row in a disabled countdown state; null recomputes the full state through
   * updateAction.
   */
  fun setStatusText(content: String?) {
    if (content != null) {
      actionLayout.isEnabled = false
      actionView.isEnabled = false
      actionView.text = content
    } else {
      updateAction()
    }

  }
}
