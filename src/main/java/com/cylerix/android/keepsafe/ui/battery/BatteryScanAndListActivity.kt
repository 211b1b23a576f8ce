/*
 * Runs a battery-saving screen in two phases: a timed scan animation, then a selectable grid of
 * installed user apps that were recently used or are running. loadData gathers the candidate apps
 * on an IO thread and holds the result until the progress timer has reached 100 and no exit dialog
 * is open, both signalled through the volatile flags scanFinished and dialogReady. scanApps then
 * drops whitelisted apps and preselects the rest, except listed social apps and stopped apps, and
 * sorts the selected ones first. selectMap is the shared selection state read by the adapter, the
 * button and the cleaning step. Pressing the button either opens each selected app's system
 * settings page behind a floating progress window, when usage access is granted, or hands the
 * selection to another screen.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.transition.Fade
import android.transition.TransitionSet
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.AccelerateManager
import com.cylerix.android.keepsafe.data.CloseALLAccelerate
import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.service.AccelerationService
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonAnimator
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.CheckOutAppsUtils
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.TransitionHelper
import com.cylerix.android.keepsafe.util.getRecentlyUsedApps
import com.cylerix.android.keepsafe.util.getRunningPackages
import com.cylerix.android.keepsafe.util.hasUsageStatsPermission
import com.cylerix.android.keepsafe.util.applyDarkTheme
import com.cylerix.android.keepsafe.util.isAppStopped
import com.cylerix.android.keepsafe.util.transition.Scale
import com.cylerix.android.keepsafe.util.applyLightTheme
import com.cylerix.android.keepsafe.widget.BatteryScanView
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.skyunion.android.base.common.dialog.CommonDialog
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BatteryScanAndListActivity : BaseActivity() {
    private lateinit var appsAdapter: AppsAdapter

    /**
     * Written by the timer thread, the exit dialog and the empty-list path, and polled by the wait
     * loop in loadData; true once the scan animation is over or the page is being left.
     */
    @Volatile
    private var scanFinished: Boolean = false
    private var listReady: Boolean = false
    private var exitDialog: CommonDialog? = null
    private var cpuTemp: Int = 0
    /**
     * Timer tick count; each tick is one percent of scanDuration.
     */
    private var progress: Int = 0
    /**
     * Set on the IO thread in loadData from the usage access check, and read on button press to
     * choose between cleaning here and handing off.
     */
    private var hasPermission: Boolean = false
    /**
     * Equals 3000 ms; the timer ticks every scanDuration / 100 = 30 ms, so 100 ticks take about 3
     * seconds.
     */
    private val scanDuration = TimeUnit.MILLISECONDS.toMillis(3000)

    /**
     * False while the exit dialog is up: the timer stops counting and the loadData wait keeps
     * holding the result.
     */
    @Volatile
    private var dialogReady = true
    /**
     * A single Timer; a cancelled java.util.Timer cannot schedule again, so the scan cannot
     * restart on this instance.
     */
    private var progressTimer = Timer()

    class AppInfoDataSource : Serializable {
        var appName: String? = null
        var packageName: String? = null
    }

    /**
     * Selection per package name, set in scanApps and flipped by the adapter's check mark. Every
     * listed package needs an entry, since readers unwrap the value with !!.
     */
    private val selectMap = HashMap<String, Boolean>()
    /**
     * The adapter holds this same list, so changes here show after a notify call.
     */
    private val appList = ArrayList<AppInfoDataSource>()
    /**
     * Filled on the IO thread in loadData and copied into appList on the main thread.
     */
    private val pendingApps = ArrayList<AppInfoDataSource>()
    private val mainHandler = Handler()
    /**
     * Taken from Constants.from when the activity is created and appended to the usage event name.
     */
    private var eventFrom = Constants.from

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_scan_and_list
    }

    override fun initListener() {
        // updateButton makes this button non-clickable while nothing is selected.
        findViewById<Button>(R.id.btnAccelerate).setOnClickListener {
            recordUserEvent("SavePower_List_Save_Click")
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            AccelerateManager.onAccelerateClick()

            if (hasPermission) {// 有权限，直接进入优化界面，清理完成后进入扫描后结果页
                FloatWindow.showBatteryOptimizing(this)
                startClean()
            } else {// 没有权限，进入授权页
                // Selected apps in list order; the optimizing screen reads them from
                // IntentModel.batteryAppList.
                val list = ArrayList<AppInfoDataSource>()
                for (appInfo in appList) {
                    if (selectMap[appInfo.packageName!!]!!) {
                        list.add(appInfo)
                    }
                }
                if (list.size > 0) {
                    IntentModel.batteryAppList = list
                    startActivity(Intent(this, BatteryOptimizingActivity::class.java))
                } else {
                    // Nothing selected: go straight to the result page with the count of listed
                    // apps.
                    val intent2 = Intent(this, BatteryDetailActivity::class.java)
                    intent2.putExtra("intent_param_appnum", appList.size)
                    intent2.putExtra("intent_param_mode", 0)// 跳转到结果页
                    startActivity(intent2)
                }
            }
            // Without usage access the page closes here. With it, the page closes when startClean
            // opens the delayed result page.
            if (!hasPermission) {
                finish()
            }
        }
    }

    override fun initViews() {
    }

    /**
     * Window transitions exist only from API 21. Scale targets only the scan view, while Fade
     * applies to the whole content.
     */
    private fun setupEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionHelper.setTransitionGroupRecursive(findViewById(R.id.vgCpuScan), false)

            val scale = Scale()
            scale.addTarget(R.id.vgCpuScan)

            val transitionSet = TransitionSet()
            transitionSet.addTransition(scale)
            transitionSet.addTransition(Fade())
            window.enterTransition = transitionSet
        }
    }


    private fun startClean() {
        // The flag stays set until onComplete, so AccelerationService sees the whole run as deep
        // cleaning.
        AccelerationService.setDeepCleaning(true)

        var lastUsedMemory = DeviceUtils.getUsedMemory(this@BatteryScanAndListActivity)
        Log.i(TAG, "深度清理前:" + lastUsedMemory)

        // Selected packages in display order; positions here give the counter in the floating
        // window.
        val list = ArrayList<String>()
        for (appInfo in appList) {
            if (selectMap[appInfo.packageName]!!) {
                list.add(appInfo.packageName!!)
            }
        }
        for (s in list) {
            Log.i(TAG, "需要清理的包名为:" + s)
        }
        // bindToLifecycle ends the stream when the activity goes away. Packages pass through
        // doOnNext one after another on the IO scheduler, so with three selected packages the
        // pauses alone take about 4.5 seconds before onComplete.
        Observable.fromIterable(list)
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .doOnNext(object : Consumer<String> {
                    @Throws(InterruptedException::class)
                    override fun accept(s: String) {
                        // This app's own package gets no settings page, no window update and no
                        // pause.
                        if (s == packageName) {
                            Log.i(TAG, "自己的包，不处理")
                            return
                        }

                        // Only apps that are not yet stopped get their system app details page
                        // opened.
                        if (!isAppStopped(this@BatteryScanAndListActivity, s)) {
                            Log.i(TAG, "打开" + s + " 设置页面," + "线程为" + Thread.currentThread().name)
                            openAppSettings(this@BatteryScanAndListActivity, s, 1)
                        }

                        // Recounts the selected apps for each package to give the total in the
                        // window, as in 2 of 5.
                        val selectList = ArrayList<AppInfoDataSource>()
                        for (appInfo in appList) {
                            if (selectMap[appInfo.packageName]!!) {
                                selectList.add(appInfo)
                            }
                        }

                        // The 1-based position of s among the packages being cleaned.
                        val index = list.indexOf(s) + 1
                        FloatWindow.updateBatteryOptimizing(index, selectList.size,
                                AppInstallReceiver.getAppIcon(s))
                        // Holds each package for 1.5 s so the settings page and the window update
                        // stay visible before the next one.
                        Thread.sleep(1500)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onNext(s: String) {
                        Log.i(TAG, "onNext调用")
                        // Counts packages delivered to the main thread.
                        scanIndex++
                    }
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                    override fun onComplete() {
                        Log.i(TAG, "onComplete调用")
                        lastUsedMemory = DeviceUtils.getUsedMemory(this@BatteryScanAndListActivity)
                        Log.i(TAG, "深度清理完成，活动内存为:" + lastUsedMemory)

                        AccelerationService.setDeepCleaning(false)
                        // The result page opens after 2 s and closes this one; the floating window
                        // is hidden after 2.5 s, half a second after the result page appears.
                        mainHandler.postDelayed(Runnable { startActivity(Intent(this@BatteryScanAndListActivity, BatteryDetailActivity::class.java)); finish() }, 2000)

                        // 关闭悬浮框
                        mainHandler.postDelayed(Runnable { FloatWindow.hideBatteryOptimizing(this@BatteryScanAndListActivity) }, 2500)
                    }
                    override fun onSubscribe(d: Disposable) {}
                })
    }

    /**
     * Opens the system app details page for packageName in a new task. An exception from starting
     * it, such as no activity handling the action, is printed and cleaning goes on.
     */
    private fun openAppSettings(activity: Activity, packageName: String, requestCode: Int) {
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Starts at 1 and grows by one per package the cleaning stream delivers.
     */
    private var scanIndex = 1
    /**
     * The collection work runs on an IO thread; the UI update waits for both the timer and the
     * dialog.
     */
    override fun loadData() {
        UserEventUtil.logEvent("SUM_Battry_Use" + eventFrom)
        LogUtil.log(TAG, "100000调用")

        AdManager.loadInterstitialAd2()
        cpuTemp = PhoneStatusManager.temperature
        findViewById<TextView>(R.id.tvCpuTemp).text = cpuTemp.toString()

        // Both lists are cleared so a repeated load starts empty.
        appList.clear()
        pendingApps.clear()
        // The guard stops a second call from registering again, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        if (SPHelper.getInstance().getBoolean("is_first_to_battery", true)) {
            SPHelper.getInstance().putBoolean("is_first_to_battery", false)
        }

        Observable.create(ObservableOnSubscribe<Pair<ArrayList<AppInfoDataSource>, String>> { emitter ->
            LogUtil.log(TAG, "00调用")
            // Maps package name to entry for user apps only, so each package in systemApps is a
            // constant-time lookup and packages of other apps are dropped.
            val installedAppMap = HashMap<String, AppInfoDataSource>()
            for (app in buildAppList()) {
                installedAppMap[app.packageName!!] = app
            }

            LogUtil.log(TAG, "11222调用")
            val systemApps: List<String>

            // With usage access, recently used apps are the candidates; otherwise, running
            // packages.
            if (hasUsageStatsPermission(this@BatteryScanAndListActivity)) {
                hasPermission = true
                systemApps = getRecentlyUsedApps(this@BatteryScanAndListActivity)
                LogUtil.log(TAG, "11233调用")
            } else {
                hasPermission = false
                systemApps = getRunningPackages(this@BatteryScanAndListActivity)
            }

            LogUtil.log(TAG, "22222调用")
            // pendingApps keeps the order of systemApps; a package listed twice is added twice.
            for (packageName in systemApps) {
                val appInfoDataSource = installedAppMap[packageName]
                if (appInfoDataSource != null) {
                    pendingApps.add(appInfoDataSource)
                }
            }

            // No candidates: stop the timer, mark the scan finished and leave for the result page.
            // onComplete follows with no onNext, so the list is never shown.
            if (pendingApps.isEmpty()) {
                // 没有耗电应用，直接跳转结果页，结束本页面
                progressTimer.cancel()
                scanFinished = true
                val intent = Intent(this@BatteryScanAndListActivity, BatteryDetailActivity::class.java)
                intent.putExtra("intent_param_mode", 0)
                startActivity(intent)
                finish()
            } else {
                LogUtil.log(TAG, "onNext调用")
                // The pair carries the apps and the temperature as text; onNext uses only the
                // apps.
                emitter.onNext(Pair(pendingApps, cpuTemp.toString()))
            }
            emitter.onComplete()
        }).doOnNext {
            // Wait until the scan animation has completed and the scan is not interrupted
            while (!dialogReady || !scanFinished) {
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Pair<ArrayList<AppInfoDataSource>, String>> {
            override fun onSubscribe(d: Disposable) {

            }

            // Runs on the main thread once the wait ends.
            override fun onNext(appInfoDataSourceListPair: Pair<ArrayList<AppInfoDataSource>, String>) {
                LogUtil.log(TAG, "获取数据结束")
                // Stops ticking and pins the scan view at 100.
                progressTimer.cancel()
                findViewById<BatteryScanView>(R.id.vgCpuScan).setProgress(100f)
                appList.addAll(appInfoDataSourceListPair.first)

                scanApps()
                // The scan view leaves the layout here, so later lookups of it return null, which
                // the ?. in the timer's update call allows for.
                findViewById<RelativeLayout>(R.id.vg_root).removeView(findViewById(R.id.vgCpuScan))
                findViewById<LinearLayout>(R.id.vgResult).visibility = View.VISIBLE

                recordUserEvent("SavePower_List_Show")

                applyLightTheme(statusBarView, titleBar, this@BatteryScanAndListActivity)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }
            override fun onComplete() {
            }
        })
    }


    /**
     * Finishes this page when a CloseALLAccelerate event is posted, delivered on the main thread
     * while registered from loadData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(close: CloseALLAccelerate) {
        this.finish()
    }

    override fun initWindow() {
        // The background is set before the base setup runs.
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.color_bg)))
        super.initWindow()
    }


    override fun initView(savedInstanceState: Bundle?) {
        recordUserEvent("SavePower_Scaning_Show")

        initStatusBar()

        statusBarView.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))

        // Confirming cancels the timer, marks the scan finished, clears the pause and leaves.
        // Cancelling only clears the pause, so ticking and the wait resume.
        exitDialog = CommonDialog(getString(R.string.InterruptScanCheckContent),
                getString(R.string.InterruptScan),
                getString(R.string.permission_cancel),
                CommonDialog.ConfirmListener {
                    progressTimer.cancel()
                    scanFinished = true
                    dialogReady = true
                    finish()
                },
                CommonDialog.CancleListener {
                    dialogReady = true
                })

        titleBar.setSubPageTitle(R.string.PowerSaving)

        // The adapter is built over appList while it is still empty; scanApps fills it and
        // notifies later.
        appsAdapter = AppsAdapter(appList)
        findViewById<RecyclerView>(R.id.rvApps).adapter = appsAdapter
        // Three apps per row.
        findViewById<RecyclerView>(R.id.rvApps).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvApps).itemAnimator = CommonAnimator()
        // Animation, timer and transition start here, before loadData has any data.
        findViewById<BatteryScanView>(R.id.vgCpuScan).startScan()

        startProgressTimer()
        applyDarkTheme(statusBarView, titleBar, this)
        setupEnterTransition()
    }

    @SuppressLint("StringFormatMatches")
    private fun updateButton() {
        var selectedCount = 0
        for ((_, value) in selectMap) {
            if (value) {
                selectedCount++
            }
        }
        if (selectedCount == 0) {
            findViewById<Button>(R.id.btnAccelerate).background = resources.getDrawable(R.drawable.bg_button_clean_disable)
            findViewById<Button>(R.id.btnAccelerate).isClickable = false
        } else {
            findViewById<Button>(R.id.btnAccelerate).background = resources.getDrawable(R.drawable.bg_button_clean)
            findViewById<Button>(R.id.btnAccelerate).isClickable = true
        }

        findViewById<Button>(R.id.btnAccelerate).text = getString(R.string.PowerSaving_Optimization, selectedCount)
    }

    private fun scanApps() {
        recordUpEvent("Battry_ScanningResult_Show")
        // 默认选中,更新选中列表
        for (appInfoModel in appList) {
            val name = appInfoModel.packageName
            if (name != null && name.isNotEmpty()) {
                selectMap[name] = true
            }
        }

        // Walks backwards so removeAt never shifts entries not yet visited; whitelisted apps leave
        // both the list and the map.
        for (i in appList.indices.reversed()) {
            if (CheckOutAppsUtils.isWhitelisted(appList[i].packageName!!)) {
                selectMap.remove(appList[i].packageName!!)
                appList.removeAt(i)
            }
        }

        // Each remaining app is selected again, so every listed package has a key before the
        // deselect pass.
        for (appInfoModel in appList) {
            selectMap[appInfoModel.packageName!!] = true
        }

        // Listed social apps and already stopped apps stay in the list but start unselected.
        val exceptionPackages = Constants.HOT_SOCIAL.toList()
        for ((key) in selectMap) {
            if (exceptionPackages.contains(key) || isAppStopped(this@BatteryScanAndListActivity, key)) {
                selectMap.put(key, false)
            }
        }

        // Selected apps come first. Equal states compare as 0 and the sort is stable, so [A on, B
        // off, C on] becomes [A, C, B].
        appList.sortWith(object : Comparator<AppInfoDataSource> {
            override fun compare(m1: AppInfoDataSource, m2: AppInfoDataSource): Int {
                val s1Checked = selectMap[m1.packageName!!]!!
                val s2Checked = selectMap[m2.packageName!!]!!

                return if (s1Checked == s2Checked) {
                    0
                } else if (s1Checked && !s2Checked) {
                    -1
                } else {
                    1
                }
            }
        })

        // The count is taken after whitelisted apps were removed.
        findViewById<TextView>(R.id.tvTotalPrograme).text = getString(R.string.PhoneBoost_Result_RunningProgramNumber, appList.size.toString() + "")
        updateButton()

        // listReady is set only after the grid has been told to redraw.
        animateAppList()
        listReady = true
    }

    /**
     * Replays the grid with a layout animation from the right. notifyDataSetChanged is needed
     * because appList was filled without item notifications.
     */
    private fun animateAppList() {
        val controller = AnimationUtils.loadLayoutAnimation(applicationContext, R.anim.layout_animation_from_right_accelerate)
        findViewById<RecyclerView>(R.id.rvApps).layoutAnimation = controller
        findViewById<RecyclerView>(R.id.rvApps).adapter!!.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rvApps).scheduleLayoutAnimation()
    }

    /**
     * Copies the name and package of each non-system app from AppInstallReceiver into new entries;
     * an empty source gives an empty list.
     */
    private fun buildAppList(): List<AppInfoDataSource> {
        val appInfoModels = ArrayList<AppInfoDataSource>()
        val userApps = AppInstallReceiver.getNonSystemApps()
        for (info in userApps) {
            val appInfoModel = AppInfoDataSource()
            appInfoModel.packageName = info.packageName
            appInfoModel.appName = info.appName
            appInfoModels.add(appInfoModel)
        }

        return appInfoModels
    }

    private fun startProgressTimer() {
        // Runs on the Timer thread with a fixed delay, first tick at once, and does nothing while
        // the dialog is up. Otherwise each tick adds one and pushes it to the view on the UI
        // thread. The tick that finds progress at 100 sets scanFinished instead, which releases
        // the wait in loadData.
        progressTimer.schedule(object : TimerTask() {
            @SuppressLint("StringFormatMatches")
            override fun run() {
                if (dialogReady) {
                    if (!scanFinished && progress == 100) {
                        LogUtil.log(TAG, "animateComplete为true")
                        scanFinished = true
                    } else {
                        progress++
                        runOnUiThread { findViewById<BatteryScanView>(R.id.vgCpuScan)?.updateProgress(progress) }
                    }
                }
            }
        }, 0, scanDuration / 100)
    }

    /**
     * While scanning, back opens the exit dialog and pauses the timer. Once the scan is finished,
     * or while the dialog is showing, back behaves normally.
     */
    override fun onBackPressed() {
        if (!exitDialog!!.isVisible && !scanFinished) {
            if (!this@BatteryScanAndListActivity.isFinishing) {
                exitDialog!!.show(this@BatteryScanAndListActivity.supportFragmentManager, TAG)
            }
            dialogReady = false
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Binds each app to a grid cell with name, icon and a check mark read from selectMap.
     */
    private inner class AppsAdapter constructor(data: List<AppInfoDataSource>) : BaseQuickAdapter<AppInfoDataSource, BaseViewHolder>(R.layout.item_battery_app, data) {

        override fun convert(baseViewHolder: BaseViewHolder?, app: AppInfoDataSource?) {
            bindAppItem(baseViewHolder, app)
        }

        private fun bindAppItem(holder: BaseViewHolder?, item: AppInfoDataSource?) {
            holder!!.setText(R.id.tv_name, item?.appName)
            holder.setImageDrawable(R.id.iv_thumb, AppInstallReceiver.getAppIcon(item?.packageName))

            val exceptionPackages = Constants.HOT_SOCIAL.toList()
            val ivChoose = holder.getView<ImageView>(R.id.iv_choose)
            if (exceptionPackages.contains(item!!.packageName)) {
                ivChoose.setImageResource(R.drawable.ic_un_choose)
            }
            // selectMap decides the final image; scanApps gives every listed app an entry.
            val isSelected = selectMap[item.packageName]!!
            if (isSelected) {
                ivChoose.setImageResource(R.drawable.ic_choose)
            } else {
                ivChoose.setImageResource(R.drawable.ic_un_choose)
            }
            // Tapping the mark flips the selection, refreshes the button and rebinds only this
            // cell.
            ivChoose.setOnClickListener {
                selectMap[item.packageName!!] = !selectMap[item.packageName!!]!!
                updateButton()
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }
}
