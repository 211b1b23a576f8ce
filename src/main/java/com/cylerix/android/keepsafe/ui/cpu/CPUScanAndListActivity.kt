/*
 * Runs a timed CPU scan animation while a background job collects recently used, installed
 * non-system apps, then shows them as a selectable list and acts on the selection. initView starts
 * the scan view, the progress timer and the battery receiver. loadData reads the temperature and
 * builds the app list on an io thread. It holds that result back until the timer reports 100 and
 * no interrupt dialog is open. selectedMap is shared by the result screen, the adapter rows, the
 * button state and the click handler. With usage access the button walks each selected app's
 * settings page; without it the selection goes to CPUCoolingActivity.
 */
package com.cylerix.android.keepsafe.ui.cpu

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.transition.Fade
import android.transition.TransitionSet
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.AccelerateManager
import com.cylerix.android.keepsafe.data.CloseALLAccelerate
import com.cylerix.android.keepsafe.data.CloseALLAccelerateDetail
import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.receiver.BatteryReceiver
import com.cylerix.android.keepsafe.service.AccelerationService
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonAnimator
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.TransitionHelper
import com.cylerix.android.keepsafe.util.getUsedPackagesLast8Hours
import com.cylerix.android.keepsafe.util.getUsedPackagesLastHour
import com.cylerix.android.keepsafe.util.hasUsageStatsPermission
import com.cylerix.android.keepsafe.util.isSystemPackage
import com.cylerix.android.keepsafe.util.applyDarkTheme
import com.cylerix.android.keepsafe.util.transition.Scale
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.skyunion.android.base.common.dialog.CommonDialog
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.Comparator
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_cpu_scan_and_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CPUScanAndListActivity : BaseActivity() {
    private lateinit var appsAdapter: AppsAdapter
    private var resultShown = false
    private var confirmDialog: CommonDialog? = null
    /**
     * Read from PhoneStatusManager.temperature in loadData, sent to CPUCoolingActivity and the
     * float window, and shown lowered by 1 and then 2 during the deep clean.
     */
    private var cpuTemp: Int = 0
    private var progress = 0f
    /**
     * Written on the io thread in loadData from the usage-stats check; the button handler uses it
     * to choose between the deep clean and CPUCoolingActivity.
     */
    private var hasPermission = false
    /**
     * 3000 ms; the timer period is scanDurationMs / 100 = 30 ms, so 100 ticks of +1 reach 100 in
     * about 3 s.
     */
    private val scanDurationMs: Long = TimeUnit.MILLISECONDS.toMillis(3000)
    @Volatile
    private var scanFinished = false
    @Volatile
    private var canExit = true
    private var progressTimer = Timer()
    /**
     * Keyed by package name; showScanResult gives every appList entry a value, and the click
     * handler, comparator and adapter rows rely on that with !!.
     */
    private val selectedMap = HashMap<String, Boolean>()
    /**
     * The adapter's backing list, filled only in showScanResult; runningApps is filled on the io
     * thread first.
     */
    private val appList = ArrayList<AppInfoDataSource>()
    private val runningApps = ArrayList<AppInfoDataSource>()
    private val mainHandler = Handler()
    /**
     * Appended to analytics event names so events can be split by entry point.
     */
    private var statsSuffix = Constants.from


    /**
     * Finishes when another screen posts CloseALLAccelerate; registration happens in loadData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(event: CloseALLAccelerate) {
        finish()
    }

    @SuppressLint("CheckResult")
    override fun initListener() {     //设置点击事件
        recordUpEvent("CPU_Scanning_Show")
        recordUpEvent("CPU_Scanning_Show${statsSuffix}")
        findViewById<Button>(R.id.btnAccelerate).setOnClickListener {
            // Ignores a second tap arriving right after the first.
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            AccelerateManager.resetAccelerate()
            // With usage access the selected apps are handled here via settings pages; otherwise
            // only the selected apps are copied out.
            if (hasPermission) {
                FloatWindow.showCpuCooling(this)
                startDeepClean()
            } else {
                val appList = ArrayList<AppInfoDataSource>()
                for (app in this.appList) {
                    if (selectedMap[app.packageName]!!) {

                        appList.add(app)
                    }
                }
                // The list goes through the static IntentModel.cpuAppList, while the temperature
                // and the count travel as extras.
                IntentModel.cpuAppList = appList
                val mIntent = Intent(this, CPUCoolingActivity::class.java)
                mIntent.putExtra("intent_param_cpu_temprature", cpuTemp)
                mIntent.putExtra("intent_param_appnum", appList.size)
                startActivity(mIntent)

            }
            finish()

        }
    }

    /**
     * Sets the service's deep-cleaning flag and gathers the selected packages. On an io thread it
     * opens each non-system package's App info page, pausing 1.5 s between them and updating the
     * float window temperature. On completion it clears the flag, opens CPUDetailActivity after 2
     * s and hides the float window after 2.5 s.
     */
    private fun startDeepClean() {
        AccelerationService.setDeepCleaning(true)
        val beforeResetMemory = DeviceUtils.getActiveMemory(this)
        Log.i(className, "深度清理前:$beforeResetMemory")
        val pkgNames = ArrayList<String>()
        for (app in this.appList) {
            if (selectedMap[app.packageName]!!) {
                pkgNames.add(app.packageName!!)
            }
        }
        for (pkgName in pkgNames) {
            Log.i(className, "需要清理的包为:$pkgName")
        }
        // Integer half of the selected count, e.g. 5 packages give 2.
        val averageCount = pkgNames.size / 2
        // bindToLifecycle ties the chain to this activity's lifecycle; observeOn(io) moves the
        // per-package work and its sleeps off the main thread.
        Observable.fromIterable<Any>(pkgNames).compose(bindToLifecycle()).observeOn(Schedulers.io()).doOnNext(Consumer {
            val pkgName = it as String
            // Our own package still reaches onNext but returns before the counter and the sleep,
            // so it adds no delay.
            if (pkgName == packageName) {
                // 是我自己
                Log.i(className, "自己的包，不处理")
                return@Consumer
            }
            // System packages get no settings page but still count and still wait 1.5 s.
            if (!isSystemPackage(this, pkgName)) {
                Log.i(className, "打开${pkgName} 设置页面,线程为${Thread.currentThread().name}")
                openAppSettings(this@CPUScanAndListActivity, pkgName, 1)

            }
            FloatWindow.updateCpuTemp(this@CPUScanAndListActivity, cpuTemp)
            // Starts at 1, so after k processed packages it holds k + 1.
            scannedCount++
            Thread.sleep(1500)
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(it: Any) {
                // Traced with 4 packages: averageCount is 2. After the first item scannedCount is
                // 2, so cpuTemp − 1 shows. After the third it is 4, equal to the size, so cpuTemp
                // − 2 shows.
                if (scannedCount == averageCount) {
                    FloatWindow.updateCpuTemp(this@CPUScanAndListActivity, cpuTemp - 1)
                }
                if (scannedCount == pkgNames.size) {
                    FloatWindow.updateCpuTemp(this@CPUScanAndListActivity, cpuTemp - 2)
                }
                Log.i(className, "onNext调用")
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onComplete() {
                Log.i(className, "onComplete调用")
                val afterResetMemory = DeviceUtils.getActiveMemory(this@CPUScanAndListActivity)
                Log.i(className, "深度清理完成，活动内存为:$afterResetMemory")
                AccelerationService.setDeepCleaning(false)
                mainHandler.postDelayed({
                    val mIntent = Intent(this@CPUScanAndListActivity, CPUDetailActivity::class.java)
                    mIntent.putExtra("intent_param_appnum", pkgNames.size)
                    startActivity(mIntent)
                }, 2000)


                mainHandler.postDelayed({
                    FloatWindow.hideCpuCooling(this@CPUScanAndListActivity)
                }, 2500)

            }

        })
    }

    /**
     * Opens the system App info page for the package in a new task. Any exception, such as no
     * activity handling the action, is printed and swallowed so the loop keeps going.
     */
    private fun openAppSettings(activity: Activity, packageName: String, requestCode: Int) {
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Both fields are nullable, yet callers use packageName with !!; loadInstalledApps is what
     * fills it.
     */
    class AppInfoDataSource : Serializable {
        var packageName: String? = null
        var appName: String? = null
    }

    override fun initPresenter() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cpu_scan_and_list
    }


    override fun loadData() {
        cpuTemp = PhoneStatusManager.temperature
        findViewById<TextView>(R.id.tvCpuTemp).text = "$cpuTemp"
        // Posted before this activity registers, and this activity only subscribes to
        // CloseALLAccelerate.
        EventBus.getDefault().post(CloseALLAccelerateDetail())
        appList.clear()
        runningApps.clear()
        // The guard avoids registering twice when loadData runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (SPHelper.getInstance().getBoolean("is_first_to_cpu", true)) {
            SPHelper.getInstance().putBoolean("is_first_to_cpu", false)
        }


        Observable
                .create<Any> {
                    // Map from package name to entry; a repeated package name keeps the last
                    // entry.
                    val installedAppMap = HashMap<String, AppInfoDataSource>()
                    for (app in loadInstalledApps()) {
                        installedAppMap[app.packageName!!] = app
                    }
                    // With usage access the window is the last 8 hours, otherwise the last hour;
                    // hasPermission is set here on the io thread.
                    val pkgNames = if (hasUsageStatsPermission(this)) {
                        this.hasPermission = true
                        getUsedPackagesLast8Hours(this)
                    } else {
                        this.hasPermission = false
                        getUsedPackagesLastHour(this)
                    }

                    // Keeps only used packages that are also installed non-system apps, in the
                    // order getUsedPackages returned them.
                    for (pkgName in pkgNames) {
                        val appInfo = installedAppMap.get(pkgName)
                        appInfo?.let {
                            runningApps.add(it)
                        }
                    }

                    // 当应用列表为空
                    if (runningApps.isEmpty()) {
                        // Empty result: the timer is stopped, the mode 0 detail screen opens and
                        // this activity finishes from the io thread; the stream then completes
                        // without onNext.
                        progressTimer.cancel()
                        scanFinished = true
                        val intent = Intent(this@CPUScanAndListActivity, CPUDetailActivity::class.java)
                        intent.putExtra("intent_param_mode", 0)
                        startActivity(intent)
                        finish()
                    } else {
                        // Emits the list paired with the temperature text; onNext reads only the
                        // list.
                        it.onNext(Pair(runningApps, cpuTemp.toString()))
                    }
                    it.onComplete()
                }
                .doOnNext(object : Consumer<Any> {
                    // Busy-waits on the io thread until the progress reaches 100 with no interrupt
                    // dialog open, or the activity is finishing. This way the list appears only
                    // after the scan animation ends.
                    override fun accept(it: Any) {
                        // 等待扫描进度走完且未被打断
                        while (!(canExit && scanFinished) && !isFinishing) {
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(it: Any) {
                        // The user may have left while the wait loop ran.
                        if (isFinishing) {
                            return
                        }
                        val pair = it as Pair<ArrayList<AppInfoDataSource>, String>
                        // Stops the timer and jumps the view to 100 in case the last ticks had not
                        // drawn.
                        progressTimer.cancel()
                        Log.i(className, "获取数据结束")
                        vgCpuScan.setProgress(100f)
                        this@CPUScanAndListActivity.showScanResult(pair.first)
                    }

                    override fun onError(error: Throwable) {
                        error.printStackTrace()
                    }

                })
        AdManager.getBannerAd()

        AdManager.loadBannerAd2(this)
    }

    /**
     * Copies package and app names from AppInstallReceiver.getNonSystemApps into fresh entries.
     */
    private fun loadInstalledApps(): List<AppInfoDataSource> {
        val layeredApps = ArrayList<AppInfoDataSource>()
        for (app in AppInstallReceiver.getNonSystemApps()) {
            val appInfo = AppInfoDataSource()
            appInfo.packageName = app.packageName
            appInfo.appName = app.appName
            layeredApps.add(appInfo)
        }
        return layeredApps
    }

    override fun initView(savedInstanceState: Bundle?) {       //用来初始化view
        recordUpEvent("CPUCool_Scanning_Show${statsSuffix}")
        hasStoragePermission()
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.color_bg)))
        vgCpuScan.setBackgroundColor(ContextCompat.getColor(this, R.color.color_bg))
        applyDarkTheme(statusBarView, titleBar, this)
        // Confirm finishes the activity; cancel sets canExit back to true, which resumes the timer
        // and lets the wait loop continue.
        confirmDialog = CommonDialog(getString(R.string.InterruptScanCheckContent),
                getString(R.string.InterruptScan),
                getString(R.string.permission_cancel), object : CommonDialog.ConfirmListener {
            override fun call(v: View?) {
                finish()
            }
        }, object : CommonDialog.CancleListener {
            override fun call(v: View?) {
                canExit = true
            }
        })

        titleBar.setSubPageTitle(R.string.CPU_Cooling)
        // Bound to the same appList instance that showScanResult fills later, so
        // notifyDataSetChanged is enough to show it.
        appsAdapter = AppsAdapter(appList)
        rvApps.adapter = appsAdapter
        rvApps.layoutManager = CommonLinearManager(this)
        rvApps.itemAnimator = CommonAnimator()
        vgCpuScan.startScan()

        startProgressTimer()
        val batteryChangedFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Unregistered in onStop only when finishing or changing configuration.
        registerReceiver(batteryReceiver, batteryChangedFilter)
        setupEnterTransition()
    }

    /**
     * On LOLLIPOP and above the children stop being transition groups and the root becomes one.
     * The scale and fade then animate the whole layout as a unit on enter and return.
     */
    private fun setupEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionHelper.setTransitionGroupRecursive(findViewById(R.id.layout_ani_main), false)
            layout_ani_main.setTransitionGroup(true)

            val scaleTransition = Scale()
            scaleTransition.addTarget(layout_ani_main)
            val transitionSet = TransitionSet().addTransition(scaleTransition).addTransition(Fade().addTarget(layout_ani_main))
            window?.enterTransition = transitionSet
            window?.returnTransition = transitionSet
        }

    }

    /**
     * A property initializer runs at construction, so the receiver exists before initView
     * registers it despite being declared later.
     */
    private val batteryReceiver = BatteryReceiver()

    /**
     * The receiver registered in initViews is unregistered only when the activity is finishing
     * or being recreated, not on every stop.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing || isChangingConfigurations) {
            unregisterReceiver(batteryReceiver)
        }
    }

    /**
     * Counts true entries in selectedMap; zero gives the disabled background and a non-clickable
     * button, any other count enables it. The label stays the same.
     */
    @SuppressLint("StringFormatMatches")
    private fun updateAccelerateButton() {
        var selectCount = 0
        for (entry in selectedMap.entries) {
            if (entry.value) {
                selectCount++
            }
        }
        if (selectCount == 0) {
            findViewById<Button>(R.id.btnAccelerate).background = resources.getDrawable(R.drawable.bg_button_clean_disable)
            findViewById<Button>(R.id.btnAccelerate).isClickable = false
        } else {
            findViewById<Button>(R.id.btnAccelerate).background = resources.getDrawable(R.drawable.bg_button_clean)
            findViewById<Button>(R.id.btnAccelerate).isClickable = true
        }
        findViewById<Button>(R.id.btnAccelerate).text = getString(R.string.CPUCooling_Cool)
    }

    private fun showScanResult(appList: ArrayList<AppInfoDataSource>) {
        recordUpEvent("CPUCool_ScanningResult_Show${statsSuffix}")
        (this.appList).addAll(appList)
        for (app in this.appList) {
            // Every app starts selected.
            selectedMap[app.packageName!!] = true
        }

        // Packages in Constants.HOT_SOCIAL and system packages are then deselected.
        val excludePkgs = Constants.HOT_SOCIAL.toList()
        for (entry in selectedMap.entries) {
            if (excludePkgs.contains(entry.key) || isSystemPackage(this, entry.key)) {
                entry.setValue(false)
            }
        }

        // 后台待清理排在前面
        (this.appList).sortWith(Comparator { o1, o2 ->
            val b1 = selectedMap[o1.packageName]!!
            // Selected apps sort before deselected ones; equal flags return 0, and the sort is
            // stable, so each group keeps its usage order.
            val b2 = selectedMap[o2.packageName]!!
            if (b1 == b2) {
                0
            } else {
                if (b1 && !b2) -1 else 1
            }
        })
        // The count covers all listed apps, selected or not.
        findViewById<TextView>(R.id.tvTotalPrograme).text = getString(R.string.PhoneBoost_Result_RunningProgramNumber, this.appList.size.toString())
        updateAccelerateButton()
        refreshAppList()
        resultShown = true
    }

    private fun refreshAppList() {
        val layoutAnimationController = AnimationUtils.loadLayoutAnimation(applicationContext,
                R.anim.layout_animation_from_right_accelerate)
        // The right-to-left layout animation is set, the data refreshed and the animation
        // scheduled, in that order, so rows animate in once.
        rvApps.layoutAnimation = layoutAnimationController
        (rvApps.adapter!!).notifyDataSetChanged()
        rvApps.scheduleLayoutAnimation()
    }


    /**
     * Inner so rows can read selectedMap and call updateAccelerateButton.
     */
    private inner class AppsAdapter
    (data: List<AppInfoDataSource>) : BaseQuickAdapter<AppInfoDataSource, BaseViewHolder>(R.layout.item_accelerate_app, data) {

        protected fun bindItem(holder: BaseViewHolder?, appInfo: AppInfoDataSource?) {
            holder!!.setText(R.id.tv_name, appInfo?.appName)
            holder.setText(R.id.tv_name_noselect, appInfo?.appName)
            holder.setImageDrawable(R.id.iv_icon, AppInstallReceiver.getAppIcon(appInfo?.packageName))
            val chooseView = holder.getView<ImageView>(R.id.iv_choose)
            // Relies on showScanResult having put every listed package into selectedMap.
            if (selectedMap[appInfo?.packageName]!!) {
                chooseView.setImageResource(R.drawable.ic_choose)
            } else {
                chooseView.setImageResource(R.drawable.ic_un_choose)
            }
            val excludePkgs = Constants.HOT_SOCIAL.toList()
            // HOT_SOCIAL apps hide tv_name and show the vg_default_noselect group; other apps show
            // tv_name and hide that group.
            if (excludePkgs.contains(appInfo!!.packageName)) {
                holder.setGone(R.id.tv_name, false)
                holder.setGone(R.id.vg_default_noselect,true)
            } else {
                holder.setGone(R.id.tv_name, true)
                holder.setGone(R.id.vg_default_noselect,false)
            }
            // Flips the row's flag, refreshes the button state and redraws only this row.
            chooseView.setOnClickListener {
                selectedMap[appInfo.packageName!!] = !selectedMap[appInfo.packageName!!]!!
                updateAccelerateButton()
                notifyItemChanged(holder.adapterPosition)
            }
        }

        override fun convert(holder: BaseViewHolder?, item: AppInfoDataSource?) {
            bindItem(holder, item)
        }
    }

    /**
     * Starts at 1, not 0, and is compared in startDeepClean against half and all of the selected
     * package count to step the shown temperature down.
     */
    private var scannedCount = 1

    /**
     * Ticks every 30 ms from time 0 on the Timer thread and skips ticks while canExit is false.
     * Each tick adds 1 on the UI thread; reaching 100 sets scanFinished. The value keeps rising
     * until the timer is cancelled.
     */
    private fun startProgressTimer() {
        progressTimer.schedule(object : TimerTask() {
            override fun run() {
                if (!canExit) {
                    return
                }
                runOnUiThread {
                    progress += 1
                    vgCpuScan.setProgress(progress)
                    if (progress >= 100) {
                        scanFinished = true
                    }
                }
            }
        }, 0, scanDurationMs / 100)
    }

    /**
     * Once the scan has finished, or while the dialog is showing, back behaves normally. Otherwise
     * it opens the dialog and sets canExit to false, which pauses the scan.
     */
    override fun onBackPressed() {
        if (confirmDialog!!.isShowing() || scanFinished) {
            super.onBackPressed()
        } else {
            if (!isFinishing) {
                confirmDialog!!.show(supportFragmentManager, className)
            }
            canExit = false
        }
    }

    /**
     * Stops the timer so no tick runs after the activity is gone.
     */
    override fun onDestroy() {
        progressTimer.cancel()
        super.onDestroy()
    }
}
