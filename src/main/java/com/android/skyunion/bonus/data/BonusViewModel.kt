/*
 * Keeps the bonus task state in one shared object: the task list from the server and local
 * storage, per-type countdown timers, and a persisted queue of finished tasks that are still
 * waiting to be reported. userFinishType checks the daily limit and cooldown, queues the type,
 * posts it to userFinish and registers the caller's callback. tryExecutePendingTasks then reports
 * one queued type at a time through requestFinishTask; that request's onComplete clears
 * isExecuting and starts the next report, so the queue drains one request after another. Callbacks
 * are keyed by task type and fire when a finish response arrives. requestTasksData also drains the
 * queue and shifts server timestamps onto the device clock so cooldowns can be computed locally.
 */
package com.android.skyunion.bonus.data

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.core.BonusCenter
import com.android.skyunion.bonus.core.BonusCenter.IPointGet
import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.util.BonusConstant
import com.blankj.utilcode.util.ToastUtils
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.net.model.ResponseModel
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.SoftReference
import java.util.Hashtable

internal object BonusViewModel : ViewModel() {
    // 正在执行的任务
    private val runningTypes = Hashtable<String, CountDownTask>()

    // 等待向后台请求的已完成任务信息, 等待机会请求
    private val cacheFinishTypes = BonusSp.getFinishTypes()
    /**
     * Lets only one finish request run at a time. It is set on the worker in
     * tryExecutePendingTasks and cleared when the queue is empty, in onError, or in onComplete of
     * requestFinishTask.
     */
    var isExecuting: Boolean = false

    // 网络请求得到的任务信息
    private val _tasksData = BonusLiveData<TasksData>().apply {
        // Starts from the locally stored task data, so getters work before any network response
        // arrives.
        this.value = BonusSp.getTasksData()
    }
    val tasksData: LiveData<TasksData>
        get() = _tasksData

    // 快速兑换配置信息
    private val _fastExchangeDataList: BonusLiveData<List<Exchange>>
            = BonusLiveData<List<Exchange>>()
    val fastExchangeDataList: LiveData<List<Exchange>>
        get() = _fastExchangeDataList

    private val _userFinish = MutableLiveData<List<String>>()
    val userFinish: LiveData<List<String>>
        get() = _userFinish
    /**
     * Listeners are held as SoftReferences, so a listener that has been collected yields null and
     * is skipped by triggerCallback and removeCallback.
     */
    val callbacks = Hashtable<String, ArrayList<SoftReference<IPointGet>>>()

    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()
    /**
     * Ends the task-list stream when lifecycleSubject emits DESTROY_VIEW. It is the default
     * transformer when requestTasksData is given none or null.
     */
    private val EmptyComposer: LifecycleTransformer<ResponseModel<TasksData>> = RxLifecycle.bindUntilEvent(
        lifecycleSubject, FragmentEvent.DESTROY_VIEW
    )

    /**
     * 是否包含指定任务类型的倒计时
     */
    fun containsCountDownTaskType(taskType: String): Boolean {
        return runningTypes.containsKey(taskType)
    }

    /**
     * 添加任务类型倒计时
     */
    fun addRunningCountDownType(taskType: String, dis: Disposable, l: Long) {
        // Removing first disposes the old Disposable for this type, so a restarted countdown never
        // leaves a second timer running.
        removeRunningCountDownType(taskType)
        runningTypes.put(taskType, CountDownTask(taskType, dis, l))
    }

    /**
     * 更新任务倒计时剩余显示时间
     */
    fun updateRunningCountDownTime(taskType: String, l: Long) {
        val countDownTask = runningTypes.get(taskType)
        // Does nothing if no countdown is registered for the type.
        countDownTask?.curSeconds = l
    }

    /**
     * 移除指定任务类型的倒计时
     */
    fun removeRunningCountDownType(taskType: String) {
        val removed = runningTypes.remove(taskType)
        if (null != removed) {
            removed.disposable?.dispose()
        }
    }

    /**
     * 添加等待向后台请求的已完成任务信息
     */
    @Synchronized
    fun addCacheFinishTask(type: String) {
        // Calls InternalBonusCenter.reportError with the type before the queue is touched.
        InternalBonusCenter.reportError(type)
        if (null == cacheFinishTypes.get(type)) {
            // The first record of a type starts with pendingCount 1, the date of the current task
            // data (possibly null) and the current time as its finish time.
            cacheFinishTypes.put(type, CacheFinishTask(type, 1, getDate(), System.currentTimeMillis()))
        } else {
            var pendingCount = cacheFinishTypes.get(type)?.pendingCount ?: 0
            // A repeated finish of a queued type adds one to its count and moves finishTime
            // forward, which restarts the cooldown measured by getLastTimeFinish.
            cacheFinishTypes.get(type)?.pendingCount = ++pendingCount
            cacheFinishTypes.get(type)?.finishTime = System.currentTimeMillis()
        }

        BonusSp.putFinishTypes(cacheFinishTypes)
    }

    /**
     * 移除已上报但网络请求未返回前的等待完成任务
     */
    @Synchronized
    fun removeCacheFinishTask(type: String) {
        // Undoes one addCacheFinishTask. A count of 3 becomes 2, while a count of 1, or a type not
        // in the queue, removes the entry.
        var pendingCount = cacheFinishTypes.get(type)?.pendingCount ?: 0
        if (pendingCount <= 1)
            cacheFinishTypes.remove(type)
        else
            cacheFinishTypes.get(type)?.pendingCount = --pendingCount
        BonusSp.putFinishTypes(cacheFinishTypes)
    }

    /**
     * 清空所有正在执行的任务
     */
    fun clearRunningCountDownType() {
        runningTypes.keys.toList().forEach {
            removeRunningCountDownType(it)
        }
    }

    fun clearDataOfOldDate(oldDate: String) {
        clearRunningCountDownType()
    }

    /**
     * 获取指定类型的待上报任务数量
     */
    fun pendingCount(type: String) = cacheFinishTypes.get(type)?.pendingCount ?: 0

    /**
     * 得到日期
     */
    fun getDate(): String? {
        return _tasksData.value?.datetime?.date
    }

    fun queryTaskPoinit(type: String): Int {
        val newUserTaskByType = getNewUserTaskByType(type)
        // Uses the new-user task's points while its finish count differs from its limit. For
        // example, finish 1 and limit 3 returns the new-user points, while 3 of 3, or no such task
        // at all (0 equals 0), falls back to the daily task's points.
        return if ((newUserTaskByType?.finish ?: 0) != (newUserTaskByType?.limit ?: 0)) {
            newUserTaskByType?.point ?: 0
        } else {
            getTaskByType(type)?.point ?: 0
        }
    }

    /**
     * 当前数据中未完成的任务类型
     */
    fun queryUndoneTypesForSafeLite(): Set<String> {
        val taskListNewUser = _tasksData.value?.taskListNewUser
        val tasks = _tasksData.value?.taskList
        val resultSet = LinkedHashSet<String>() // 使用 LinkedHashSet 来保持插入顺序
        taskListNewUser?.forEach {
            if (it.finish != it.limit) {
                // Adds the mapped exec type, not the raw new-user type.
                resultSet.add(BonusConstant.toExecType(it.type))
            }
        }
        tasks?.forEach {
            if (BonusConstant.getExecTypes().contains(it.type)) {
                val pendingCount = pendingCount(it.type)
                val lastTimeFinish = getLastTimeFinish(it)
                // Queued but unreported finishes count against the limit. With limit 5, finish 3
                // and 2 pending, the type is excluded, and it is also excluded while a positive
                // cooldown has not fully elapsed since getLastTimeFinish.
                if (it.finish + pendingCount < it.limit && (it.cooldown <= 0L || System.currentTimeMillis() - lastTimeFinish > it.cooldown)) {
                    resultSet.add(it.type)
                }
            }
        }

        return resultSet
    }

    /**
     * 通知指定类型任务的完成情况
     */
    internal fun triggerCallback(s: String, z: Boolean, l: Long = 0, s1: String?, task: DailyTask? = null) {
        // The listener list is taken out of the map before notifying, so each registered listener
        // is called at most once. A second trigger for the same type finds nothing until new
        // callbacks are added.
        val remove = callbacks.remove(s)
        remove?.let { arrayList ->
            for (wpg in arrayList) {
                val pointGet = wpg?.get()
                // This subtype is tested first, so such listeners get the task detail through
                // onPointDetailResult instead of onPointResult.
                if (pointGet is BonusCenter.IPointResultGet) {
                    pointGet.onPointDetailResult(z, task, s1)
                }
                else if (pointGet is BonusCenter.IPointGet)
                    pointGet.onPointResult(z, l, s1)
                wpg?.clear()
            }
            arrayList.clear()
        }
    }

    /**
     * 添加通知回调
     */
    fun addCallback(type: String, callback: IPointGet?) {
        callback?.let {
            // Creates the list for the type on first use. A null callback registers nothing.
            if (null == callbacks.get(type))
                callbacks.put(type, arrayListOf());
            callbacks.get(type)?.add(SoftReference(callback))
        }
    }

    /**
     * 移除通知回调
     */
    fun removeCallback(type: String, pointGet: IPointGet) {
        callbacks.get(type)?.let {
            var target: SoftReference<IPointGet>? = null
            for (wpg in it) {
                // Compares the referent, so only the first SoftReference holding this listener is
                // cleared and removed.
                if (wpg?.get() == pointGet) {
                    target = wpg
                    break
                }
            }
            target?.let { swr ->
                swr.clear()
                it.remove(swr)
            }
        }
    }

    /**
     * 用户完成任务, type为原始类型
     */
    fun userFinishType(typeOld: String, callback: IPointGet? = null) {
        var type = typeOld;
        // 优先尝试新用户任务
        var task = hasNewUserUndoneTask(type);
        // New-user tasks are queued and reported under the toFirstType key, not the raw type.
        val newUserType = BonusConstant.toFirstType(type);
        if (null != task) {
            type = newUserType
        } else {
            task = getTaskByType(type);
        }
        // An unknown type returns quietly without calling the callback or draining the queue.
        if (null == task) return
        val pendingCount = pendingCount(type)
        val lastTimeFinish = getLastTimeFinish(task)
        // 超出每日任务上限
        if (task.finish + pendingCount >= task.limit) {
            callback?.onPointResult(false, 0, "reach daily limit")
        } else if (task.cooldown > 0L && (System.currentTimeMillis() - lastTimeFinish) <= task.cooldown) {
            callback?.onPointResult(false, 0, "task need cooldown")
        } else {
            // Order matters: the type is queued before the callback is registered, so the report
            // started below finds the listener when its response arrives.
            addCacheFinishTask(type)
            _userFinish.postValue(listOf(type))
            addCallback(type, callback)
        }
        // Runs even when the finish was rejected, so any earlier queued reports still get sent.
        tryExecutePendingTasks();
    }

    fun tryExecutePendingTasks() {
        InternalBonusCenter.postToWorker {
            // The check and the set run inside the posted worker task, so a second call that
            // arrives while a request is running does nothing.
            if (isExecuting) return@postToWorker;
            isExecuting = true
            val listTasks = cacheFinishTypes.values.toList()
            if (listTasks.isNotEmpty()) {
                // Picks a random queued entry. With 3 entries and Math.random() at 0.7, 2.1 % 3 is
                // 2.1, which truncates to index 2.
                val index = (Math.random() * listTasks.size % listTasks.size).toInt()
                var task = listTasks.getOrNull(index);
                if (null == task)  // 取不到使用最后一个;
                    task = listTasks[listTasks.size - 1];
                // Only this one request is started here; further entries are reported from
                // onComplete of requestFinishTask.
                val type = task?.type ?: ""
                requestFinishTask(type)
            } else {
                isExecuting = false
            }
        }
    }

    /**
     * 得到上次完成本task的时间
     */
    fun getLastTimeFinish(task: DailyTask?): Long {
        if (null == task) return 0;
        // Takes the later of the server-derived finish time and the newest finish still waiting in
        // the local queue, or 0 when the task is null.
        return maxOf(task._clientFinishTime, cacheFinishTypes[task.type]?.finishTime ?: 0L)
    }

    /**
     * 得到计算后的任务倒计时
     */
    fun computeCountDownSecsByType(taskType: String): Long {
        val task = getTaskByType(taskType);
        return computeCountDownSecs(task);
    }
    fun computeCountDownSecs(task: DailyTask?): Long {
        // With cooldown 60000 and a last finish 20000 ms ago, the remainder is 40000, which gives
        // 40 seconds, capped at 60. A task never finished uses a last time of 0, which makes the
        // value negative and returns 0.
        val deltaCountDown = (task?.cooldown ?: 0L) - (System.currentTimeMillis() - getLastTimeFinish(task));
        val curSecond = deltaCountDown / 1000
        if (curSecond < 0)
            return 0;
        return minOf(curSecond, Math.abs(task?.cooldown ?: 0L) / 1000)
    }

    /**
     * 当前是否有未完成的新用户未完成的任务
     */
    fun hasNewUserUndoneTask(type: String): DailyTask?
    {
        val ret = getNewUserTaskByType(type)
        // Returns null when there is no such task or its limit is already reached (limit <=
        // finish).
        return if (ret == null || ret.limit <= ret.finish) {
            null
        } else ret
    }

    fun getNewUserTaskByType(s: String?): DailyTask? {
        val taskListNewUser = _tasksData.value?.taskListNewUser
        val newUSerType = BonusConstant.toFirstType(s ?: "");
        // Maps the type to its new-user key first. An empty key or an empty list gives null, and a
        // null list also ends in null through the safe call.
        return if (TextUtils.isEmpty(newUSerType) || taskListNewUser?.size == 0) {
            null
        } else taskListNewUser?.find {
            it.type == newUSerType
        }
    }
    fun getTaskByType(s: String?): DailyTask? {
        val taskList = _tasksData.value?.taskList
        // Matches the raw type exactly, unlike getNewUserTaskByType.
        return if (s == null || taskList?.size == 0) {
            null
        } else taskList?.find { it.type == s }
    }

    /**
     * Clears both the stored copy and the LiveData, and returns the object so a refresh call can
     * follow in the same expression.
     */
    fun clearTasksData(): BonusViewModel {
        BonusSp.putTasksData(null);
        _tasksData.postValue(null);
        return this;
    }

    fun requestDoublePoint(param: Long, doubleReqCb: ((Boolean)->Unit)?, taskListReqCb: ((Boolean)->Unit)?) {
        InternalBonusCenter.getBonusApi()?.doublePoints(
            EarningId(param)
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : Observer<ResponseModel<Any>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: ResponseModel<Any>) {
                    // A response without success calls neither callback and does not refresh the
                    // list.
                    if (t.success) {
                        doubleReqCb?.invoke(true)
                        // 请求变更后数据
                        requestTasksData(null, taskListReqCb)
                    }
                }

                override fun onError(e: Throwable) {
                    doubleReqCb?.invoke(false)
                }

                override fun onComplete() {
                }
            })
    }

    fun requestTasksData(transformer: LifecycleTransformer<ResponseModel<TasksData>>? = EmptyComposer, cb: ((Boolean) -> Unit)? = null) {
        // 进入时请求一次, 避免有上报任务未执行;
        tryExecutePendingTasks()
        // This map runs before the result reaches the main thread and edits the response in place
        // before anything is stored or posted.
        InternalBonusCenter.getBonusApi()?.taskList()?.map {
                reponse ->
            if (null != reponse.data?.datetime) {
                val newUserCount = reponse.data?.taskListNewUser?.size ?: 0
                if (newUserCount > 0) {
                    // 不显示已完成的新用户任务
                    for(index in newUserCount - 1 downTo 0)
                    {
                        val finish = reponse.data?.taskListNewUser?.getOrNull(index)?.finish ?: 0;
                        val limit = reponse.data?.taskListNewUser?.getOrNull(index)?.limit ?: 0;
                        if (finish == limit) {
                            reponse.data?.taskListNewUser?.removeAt(index);
                        }
                    }
                    // After the filtering, the first remaining new-user task shows the section
                    // title and the last one shows the bottom space.
                    reponse.data?.taskListNewUser?.getOrNull(0)?._showDailyTitle = true
                    val finalNewUserCount = reponse.data?.taskListNewUser?.size ?: 0
                    if (finalNewUserCount > 0) {
                        reponse.data?.taskListNewUser?.getOrNull(finalNewUserCount - 1)?._showBottomSpace = true
                    }
                }
                // 逻辑为：计算得到接口返回的明天时间差值，加上当前时间戳，得到明天的时间戳
                val tomorrowSecDiff = (reponse.data?.datetime?.tomorrow_timestamp ?: 0L) - (reponse.data?.datetime?.curr_timestamp ?: 0L)
                reponse.data?.datetime?._clientCurrTimestamp = System.currentTimeMillis()
                reponse.data?.datetime?._clientTomorrowTimestamp = (reponse.data?.datetime?._clientCurrTimestamp ?: 0L) + tomorrowSecDiff // 计算得到客户端时间
                // 计算时间差
                val diffClientServerPast = (reponse.data?.datetime?._clientCurrTimestamp ?: 0L) - (reponse.data?.datetime?.curr_timestamp ?: 0L)
                val taskCount = reponse.data?.taskList?.size ?: 0
                if (taskCount > 0)
                    reponse.data?.taskList?.forEachIndexed { index, dailyTask ->
                        if (index == 0) {
                            dailyTask._showDailyTitle = true
                        }
                        if (dailyTask.next_ready_time == 0L || dailyTask.cooldown == 0L) {
                            dailyTask._clientFinishTime = 0 // 不参与计算
                        } else {
                            // Maps the server's next ready time back to the last finish time on
                            // the device clock. For example, next_ready_time 1000, cooldown 300
                            // and a clock offset of 50 give 750.
                            dailyTask._clientFinishTime =
                                dailyTask.next_ready_time - dailyTask.cooldown + diffClientServerPast
                        }
                    }
            }
            reponse
        }?.compose(transformer ?: EmptyComposer)
        ?.subscribeOn(Schedulers.io())
        ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Observer<ResponseModel<TasksData>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ResponseModel<TasksData>) {
                if (!t.success) {
                    // postSelf re-emits the current value so observers refresh. cb gets false when
                    // the server answered without success or on a transport error, true on success.
                    _tasksData.postSelf()
                    cb?.invoke(false)
                    ToastUtils.showShort(t.msg)
                } else {
                    // On success the new data is stored locally before it is posted.
                    BonusSp.putTasksData(t.data)
                    _tasksData.postValue(t.data)
                    cb?.invoke(true)
                }
            }

            override fun onError(e: Throwable) {
                _tasksData.postSelf()
                cb?.invoke(false)
                ToastUtils.showShort(
                    BaseApp.getInstance().getContext().getText(R.string.network_error)
                )
            }

            override fun onComplete() {
            }
        })
    }

    fun requestFinishTask(type:String)
    {
        InternalBonusCenter.getBonusApi()?.finishTask(type)?.subscribeOn(Schedulers.io())?.observeOn(
            AndroidSchedulers
                .mainThread()
        )
            ?.subscribe(object : Observer<ResponseModel<FinishResult>> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(finishResultResponseModel: ResponseModel<FinishResult>) {
                // Takes one pending count off the queue whether or not the server accepted the
                // finish.
                removeCacheFinishTask(type)
                val typeList = ArrayList<String>()
                if (finishResultResponseModel.success) {
                    val balance = finishResultResponseModel.data?.user?.balance
                    // These values are written into the current TasksData object in place; no new
                    // value is posted, and the object is saved below.
                    if (null != balance) _tasksData.value?.user?.balance = balance
                    val exchangeAmount = finishResultResponseModel.data?.user?.exchange_amount
                    if (null != exchangeAmount) _tasksData.value?.user?.exchange_amount =
                        exchangeAmount
                    val available_point =
                        finishResultResponseModel.data?.point?.available_point
                    if (null != available_point) _tasksData.value?.point?.available_point =
                        available_point
                    val taskListNew = finishResultResponseModel.data?.taskList
                    if ((taskListNew?.size ?: 0) > 0) {
                        finishResultResponseModel.data?.taskList?.forEach {
                            typeList.add(it.type)
                            // Each returned task replaces the entry of the same type in the
                            // current list, and the listener of the reported type gets the task
                            // with its points.
                            replace(_tasksData.value?.taskList, it)
                            if (type == it.type)
                                triggerCallback(
                                    type, true, it.point.toLong(),
                                    null, it
                                )
                        }
                    }
                    BonusSp.putTasksData(_tasksData.value) // 更新本地缓存
                }
                // Listeners not already notified above get a failed result.
                triggerCallback(type, false, 0L, finishResultResponseModel.msg)
                // Posts the types the server returned, or an empty list when the request failed.
                _userFinish.postValue(typeList)
            }

            override fun onError(e: Throwable) {
                triggerCallback(type, false, 0L, "network error")
                // Clears the guard without starting the next report, so the remaining queue waits
                // for the next userFinishType or requestTasksData call.
                isExecuting = false
            }

            override fun onComplete() {
                // Starts the next queued report, which repeats until the queue is empty.
                isExecuting = false
                tryExecutePendingTasks();
            }
        })
    }

    fun requestFastExchangeList() {
        InternalBonusCenter.getBonusApi()?.fastExchangeList()?.subscribeOn(Schedulers.io())?.observeOn(
            AndroidSchedulers.mainThread()
        )?.subscribe(object : Observer<ResponseModel<List<Exchange>>> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(listResponseModel: ResponseModel<List<Exchange>>) {
                // A null or empty list leaves the previous exchange list unchanged.
                if ((listResponseModel.data?.size ?: 0) > 0) {
                    _fastExchangeDataList.postValue(listResponseModel.data)
                }
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
    }
    /**
     * Replaces only the first entry with the same type. A task whose type is not in the list, or a
     * null or empty list, leaves the list unchanged.
     */
    fun replace(list: ArrayList<DailyTask>?, task: DailyTask) {
        val type = task.type
        if ((list?.size ?: 0) > 0)
            for (index in 0 .. list!!.size - 1)
            {
                if (list[index].type == type) {
                    list[index] = task
                    return
                }
            }
    }
}
