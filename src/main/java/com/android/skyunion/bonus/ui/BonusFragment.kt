/*
 * Shows the daily bonus task screen: a RecyclerView whose header holds the balance and exchange
 * controls, fed by the shared BonusViewModel LiveData. Two observers registered with
 * observeForever in onViewCreated and removed in onDestroyView react to new task data and to lists
 * of finished task types. They refresh the adapter and start per-task cooldown countdowns, whose
 * disposables BonusViewModel tracks by task type. A separate timer fires at the client's next-day
 * timestamp to clear old-date data and reload. onResume and swipe-to-refresh also request task
 * data.
 */
package com.android.skyunion.bonus.ui

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.core.BonusCenter
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.BonusViewModel
import com.android.skyunion.bonus.data.DailyTask
import com.android.skyunion.bonus.data.TasksData
import com.android.skyunion.bonus.ui.exchange.AvailableExchangeDialog
import com.android.skyunion.bonus.ui.paypal.PaypalBindingDialog
import com.android.skyunion.bonus.ui.record.ViewRecordActivity
import com.android.skyunion.bonus.util.BonusUtil
import com.skyunion.android.base.RxBaseFragment
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_bonus.*
import java.util.concurrent.TimeUnit

class BonusFragment : RxBaseFragment() {

    override fun getLayoutId(): Int
        = R.layout.fragment_bonus

    /**
     * Holds the next-day timestamp already scheduled, so repeated deliveries of the same TasksData
     * don't restart the reset timer; -1 means nothing is scheduled yet.
     */
    private var lastTomorrowTimestamp = -1L

    private val tasksDataObserver = Observer<TasksData> {

        scheduleResetCountDown(it)

        // Compares the adapter's previous date with the new one. When the adapter has no tasks yet
        // but the new data has a date, the dates differ and "" is passed.
        if (adapter.tasks?.datetime?.date != it?.datetime?.date) {
            BonusViewModel.clearDataOfOldDate(adapter.tasks?.datetime?.date ?: "")
        }
        // Countdowns restart only when the new data is not equal to what the adapter holds.
        // Running types are cleared first so that startTaskCountDown's containsCountDownTaskType
        // guard does not skip them.
        val startCountDown =
            if (it != adapter.tasks) {
                BonusViewModel.clearRunningCountDownType()
                (it?.taskList?.size ?: 0) > 0
            } else {
                false
            }
        // The list is hidden only when both the regular and new-user task lists are empty or null.
        if ((it?.taskList?.size ?: 0) + (it?.taskListNewUser?.size ?: 0) == 0) {
            rv?.visibility = View.GONE
        } else {
            rv?.visibility = View.VISIBLE
        }
        // This assignment must follow the comparisons above, which read the adapter's old value.
        adapter.tasks = it
        adapter.notifyDataSetChanged()
        if (startCountDown) {
            it?.taskList?.forEach { task ->
                startTaskCountDown(task)
            }
        }
        updateHeaderText(it)
        // The refresh spinner stops 500 ms after the data arrives, not at once.
        swipeRefreshLayout?.postDelayed({
            swipeRefreshLayout?.isRefreshing = false
        }, 500)
    }

    private var disposable: Disposable? = null

    // Reloads the task list once the next day begins.
    private fun scheduleResetCountDown(tasksData: TasksData?) {
        // Missing data gives 0, which makes seconds negative, so the method returns.
        val nextReset = tasksData?.datetime?._clientTomorrowTimestamp ?: 0
        val now = System.currentTimeMillis()
        // Integer division truncates: a reset 90,500 ms away gives 90 seconds.
        val seconds = (nextReset - now) / 1000
        if (nextReset == lastTomorrowTimestamp || seconds <= 0) return
        lastTomorrowTimestamp = nextReset

        disposable?.dispose()
        // Emits 0 after `seconds`, then 1 a second later, and completes. Only onComplete acts, so
        // the reload runs about seconds + 1 after scheduling.
        Observable.intervalRange(0, 2, seconds, 1, TimeUnit.SECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Any> {
                override fun onComplete() {
                    // Also makes the next onResume reload.
                    needRefresh = true
                    swipeRefreshLayout?.isRefreshing = true
                    val date = adapter.tasks?.datetime?.date ?: ""
                    BonusViewModel.clearDataOfOldDate(date)
                    BonusViewModel.clearTasksData().requestTasksData(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(t: Any) {
                }

                override fun onError(e: Throwable) {
                }
            })

    }

    /**
     * The header changes only for a positive balance; a zero balance leaves the earlier text in
     * place.
     */
    private fun updateHeaderText(tasksData: TasksData?) {
        val balance = tasksData?.user?.balance ?: 0
        if (balance > 0) {
            header?.balance?.text = "${context?.resources?.getString(R.string.Mission_txt_4)}  ${tasksData?.user?.balance ?: 0}"
            header?.balanceToDollar?.text =
                "$${tasksData?.user?.exchange_amount ?: ""}"
        }
    }

    /**
     * The header is refreshed before the empty check, so it updates even for an empty list.
     */
    private val userFinishObserver = Observer<List<String>> {
        updateHeaderText(BonusViewModel.tasksData.value)
        if (it == null || it.isEmpty()) return@Observer

        val handledCache = arrayListOf<String>()
        handledCache.addAll(it)

        it.forEachIndexed { index, s ->
            val task = BonusViewModel.getNewUserTaskByType(s)
            if (task != null) {
                adapter.notifyTaskChanged(task)
                handledCache[index] = ""
            }
        }

        handledCache.remove("")
        handledCache.remove("")

        // Every type that resolves to a regular task is redrawn, and startTaskCountDown's own
        // guards decide whether a countdown starts.
        it.forEach { s ->
            val needCountDown = BonusViewModel.getTaskByType(s)
            if (needCountDown != null) {
                adapter.notifyTaskChanged(needCountDown)
                startTaskCountDown(needCountDown)
            }
        }
    }

    private fun startTaskCountDown(task: DailyTask) {
        // No cooldown once finished plus pending reaches the limit. For example, finish 2, pending
        // 1 and limit 3 returns here. A type with a running countdown is also skipped.
        if (task.finish + BonusViewModel.pendingCount(task.type) >= task.limit) return
        if (BonusViewModel.containsCountDownTaskType(task.type)) return
        // Cooldown is in milliseconds, so anything under 1000 truncates to 0 and returns.
        val seconds = task.cooldown / 1000
        if (seconds <= 0) return

        val secs = BonusViewModel.computeCountDownSecs(task)
        if (secs <= 0) return
        // intervalRange emits 1..countDownSecs with no initial delay, so newSecs runs from secs
        // down to 0. With secs 5, countDownSecs is 6 and the display reads 5, 4, 3, 2, 1, 0.
        val countDownSecs = secs + 1L
        Observable.intervalRange(1L, countDownSecs, 0L, 1L, TimeUnit.SECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Any> {
                override fun onComplete() {
                    BonusViewModel.removeRunningCountDownType(task.type)
                    // Passing null clears the countdown text on the task's holder.
                    adapter.updateHolder(task.type, null)
                }

                override fun onSubscribe(d: Disposable) {
                    // Registering the disposable under the type is what containsCountDownTaskType
                    // later finds.
                    BonusViewModel.addRunningCountDownType(task.type, d, countDownSecs)
                }

                override fun onNext(t: Any) {
                    val number = t as Number
                    val l = number.toLong()
                    val newSecs = countDownSecs - l
                    BonusViewModel.updateRunningCountDownTime(task.type, newSecs)
                    adapter.updateHolder(task.type, BonusUtil.formatDuration(newSecs))
                }

                override fun onError(e: Throwable) {
                    // Removing the type lets a later call start this task's countdown again; the
                    // holder text is left as it was.
                    BonusViewModel.removeRunningCountDownType(task.type)
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setThemeColor(R.color.bonus_color_red)
        swipeRefreshLayout?.setColorSchemeResources(R.color.bonus_color_red)
        swipeRefreshLayout?.setOnRefreshListener {
            BonusViewModel.requestTasksData(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        }

        rv?.addItemDecoration(BonusDecoration())
        // The header is built on rv and handed to the adapter before the adapter is attached.
        header = HeaderVH(rv)
        adapter.header = header
        rv?.adapter = adapter

        header?.bulb?.setOnClickListener {
            BonusCenter.startHintActivity(requireContext())
            InternalBonusCenter.eventReport(4)
        }

        header?.viewRecords?.setOnClickListener {
            openActivity(ViewRecordActivity::class.java)
            InternalBonusCenter.eventReport(2)
        }

        header?.exchange?.setOnClickListener {
            // Without a bound PayPal email, the binding dialog opens first and the exchange dialog
            // follows from its callback. When fragmentManager is null, no dialog opens but the
            // event is still reported.
            fragmentManager?.apply {
                val paypalEmail = BonusViewModel.tasksData.value?.user?.paypal_email
                if (TextUtils.isEmpty(paypalEmail)) {
                    PaypalBindingDialog(object : PaypalBindingDialog.CallBack {
                        override fun onEmailBound(account: String) {
                            AvailableExchangeDialog().show(this@apply, "javaClass")
                        }
                    }, "From_Exchange")
                        .show(this, "javaClass")
                } else {
                    AvailableExchangeDialog().show(this, "javaClass")
                }
            }
            InternalBonusCenter.eventReport(3)
        }

        // These observers outlive the view lifecycle, so onDestroyView must remove them.
        BonusViewModel.tasksData.observeForever(tasksDataObserver)
        BonusViewModel.userFinish.observeForever(userFinishObserver)
    }

    private var header: HeaderVH? = null

    private val adapter = BonusAdapter()
    private var needRefresh = true

    override fun initView(view: View?, savedInstanceState: Bundle?) {
    }

    override fun onResume() {
        super.onResume()
        // needRefresh starts true, so the first resume always loads. After that, a load happens
        // only with an empty task list or after the day-reset timer.
        if ((BonusViewModel.tasksData.value?.taskList?.size ?: 0) == 0 || needRefresh) {
            needRefresh = false
            swipeRefreshLayout?.isRefreshing = true
            BonusViewModel.requestTasksData(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            BonusViewModel.requestFastExchangeList()
        }
    }

    override fun onVisible() {
    }

    override fun onInvisible() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops a pending day-reset timer along with the view.
        disposable?.dispose()

        // Removal is required because observeForever would otherwise keep calling into the
        // destroyed view's adapter and header.
        adapter.clearHolders()
        BonusViewModel.tasksData.removeObserver(tasksDataObserver)
        BonusViewModel.userFinish.removeObserver(userFinishObserver)
    }

    /**
     * Simulates a tap on the exchange button after 500 ms, following the same path as a user
     * click. Handler() binds to the calling thread's looper, so this needs a looper thread.
     */
    fun clickExchangeButton() {
        Handler().postDelayed({
            header?.exchange?.performClick()
        }, 500)
    }

}
