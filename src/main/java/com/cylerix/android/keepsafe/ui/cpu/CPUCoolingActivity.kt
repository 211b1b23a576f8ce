/*
 * Plays a three-second CPU cooling screen and then moves on to the detail screen. It stops the
 * background processes of the apps passed through IntentModel, then drives gear, temperature and
 * line animations with animators and two Timers. A volatile flag set after animDuration releases a
 * background wait. That wait cancels the CPU notification, pushes the next reminder one hour
 * ahead, and either shows an interstitial or opens CPUDetailActivity. When an ad is shown, the
 * CpuIAdCloseCommand event from RxBus opens the detail screen instead.
 */
package com.cylerix.android.keepsafe.ui.cpu

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.animation.LinearInterpolator
import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.command.CpuIAdCloseCommand
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.BonusUtils
import com.cylerix.android.keepsafe.util.CPUUtil
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.TemperatureUtils
import com.cylerix.android.keepsafe.util.applyDarkTheme
import com.cylerix.android.keepsafe.util.killBackgroundProcess
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cpu_cooling.*
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class CPUCoolingActivity : BaseActivity() {
    /**
     * Set by onDestroy and onBackPressed; the waiting subscriber checks it so that no navigation
     * happens after the user has left.
     */
    private var isDestroyed = false
    private var appNum = 0
    private var lastTemperature = 0
    /**
     * Written on the main thread by a delayed post and spun on by an io thread, so it must stay
     * volatile for the spinning thread to see the change.
     */
    @Volatile
    private var animFinished = false
    var lineStart = 0
    var lineEnd = 0
    /**
     * Pixels taken off lineStart so far; it grows by a fixed step on every lineTimer tick.
     */
    var middleLineHeight = 0f
    private var startDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null
    private var showAd = true
    private val appList = ArrayList<CPUScanAndListActivity.AppInfoDataSource>()
    //总动画时长
    private val animDuration: Long = TimeUnit.MILLISECONDS.toMillis(3000)
    private val tempTimer = Timer()
    private val lineTimer = Timer()

    /**
     * Runs from 0 to 3000 across the 3000 ms duration, so each animated value equals the elapsed
     * milliseconds.
     */
    private val backgroundAnimator = ValueAnimator.ofFloat(0f, animDuration.toFloat())
    private val gearAnimators = ArrayList<ObjectAnimator>()

    private var lineSpeed: Long = 3

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("CPUCool_Optimizing_Show")
        // Copies the shared list and then clears it, so a later launch does not reuse this run's
        // apps.
        IntentModel.cpuAppList?.let { appList.addAll(it) }
        //清空list
        IntentModel.cpuAppList = null
        initTitleBar()
        titleBar.setSubPageTitle(R.string.CPU_Cooling)// 标题设置
        applyDarkTheme(statusBarView, titleBar, this)
        Constants.overToHomeFunction = "CPU"
        Constants.overToHomeFlag = "CPU"
        AdManager.loadInterstitialAd2()

        txv_show.text = TemperatureUtils.getUnitSymbol()
    }

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_cpu_cooling
    }

    override fun initViews() {
    }

    override fun initListener() {
        // When an interstitial closes, this opens the detail screen; it covers the branch of
        // showAdThenDetail that does not navigate right away.
        RxBus.getInstance().toFlowable(CpuIAdCloseCommand::class.java)
            .compose(bindToLifecycle())
            .subscribe({ startDetailActivity(appNum) }, { })
    }


    override fun initData() {
        lineStart = resources.getDimensionPixelOffset(com.cylerix.android.battery.R.dimen.cpucooling_mideleline_start)
        lineEnd = resources.getDimensionPixelOffset(com.cylerix.android.battery.R.dimen.cpucooling_mideleline_end)
        // Reads appList, which initView fills, so that method must already have run.
        killSelectedApps()
        appNum = intent.getIntExtra("intent_param_appnum", 0)

        // The displayed countdown starts from this stored value (30 if none is stored), not from
        // the CPU reading.
        lastTemperature = SPHelper.getInstance().getInt("LAST_BATTERY_TEMPERATURE", 30)

        startAnimations(CPUUtil.getCpuTemperature(this))

        // observeOn moves both the spin wait and the subscriber body onto an io thread. The wait
        // ends about animDuration after startAnimations posts the flag.
        timerDisposable = Observable.just("")
            .observeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .doOnNext {
                //等待动画结束
                while (!animFinished);
            }
            .subscribe {
                if (!isDestroyed) {
                    System.out.println("================================")
                    RemoteViewManager.cancelNotificationByType(101)
                    // Stores the current time plus one hour, for example now plus 3,600,000 ms, as
                    // the next CPU reminder time.
                    SPHelper.getInstance().putLong("notification_cpu_time",
                        System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1))
                    showAdThenDetail(appNum)
                }
            }
    }

    private fun killSelectedApps() {
        Observable.just("")
            .observeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .subscribe(object : Observer<String> {
                override fun onNext(t: String) {
                    //杀死背景进程
                    for (s1 in appList) {
                        val packageName = s1.packageName
                        killBackgroundProcess(this@CPUCoolingActivity, packageName!!)
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }
            })
    }

    override fun onDestroy() {
        isDestroyed = true

        // showAd is still true only if showAdThenDetail never ran, so leaving early records an ad
        // error for this placement.
        if (showAd) {
            showAd = false
            AdManager.reportAdError(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_CPU_I)
        }
        super.onDestroy()
        tempTimer.cancel()
        lineTimer.cancel()
        // Stops the timers and animators so they no longer touch the views after destroy.
        backgroundAnimator.cancel()
        gearAnimators.forEach { it.cancel() }
        disposeTasks()
    }

    private fun startAnimations(startTemp: Int) {
        for (i in 0..vgAnimation.childCount) {
            val child = vgAnimation?.getChildAt(i)
            if (child != null) {
                val gearAnimator = ObjectAnimator.ofFloat(child, "translationY", 0f, 500f)
                //移动速度
                gearAnimator?.duration = (1000 - i * 100).toLong()
                gearAnimator?.repeatCount = -1
                gearAnimator?.start()
                gearAnimators.add(gearAnimator)
            }
        }
        //动画结束，动画停止
        BaseApp.postDelayed(Runnable {
            animFinished = true
        }, animDuration)
        tempTimer.schedule(object : TimerTask() {
            @SuppressLint("StringFormatMatches")
            override fun run() {
                runOnUiThread {
                    tvCpuTemp.text = TemperatureUtils.formatTemperature(lastTemperature.toDouble())
                    lastTemperature--
                }
            }
        }, 0, animDuration / startTemp)

        lineTimer.schedule(object : TimerTask() {
            override fun run() {
                this@CPUCoolingActivity.runOnUiThread {
                    val params = ivMiddleLine.layoutParams
                    // If the height is zero or negative, as it is after the line has shrunk past
                    // zero or with the wrap_content and match_parent constants, the tick changes
                    // nothing.
                    if (params.height <= 0) {
                        return@runOnUiThread
                    }
                    params.height = lineStart - middleLineHeight.toInt()
                    LogUtil.log(TAG, "高度为:" + params.height)
                    ivMiddleLine.layoutParams = params
                    // Every 5 ms it adds 5 × (lineStart − lineEnd) / 3000. With lineStart 300 and
                    // lineEnd 100, that is about 0.33 px per tick, so the height reaches 100 after
                    // 600 ticks, or 3000 ms.
                    middleLineHeight += 5f * (lineStart - lineEnd) / animDuration
                }
            }
        }, 0L, 5L)

        backgroundAnimator.interpolator = LinearInterpolator()
        backgroundAnimator.duration = animDuration
        val evaluator = ArgbEvaluator()
        backgroundAnimator.addUpdateListener {
        }
        backgroundAnimator.start()
    }

    /**
     * Marking the ad as handled here keeps onDestroy from reporting it.
     */
    private fun showAdThenDetail(appNum: Int) {
        showAd = false
        //show ad
        if (!AdManager.showInterstitialAd2(ADFrom.PLACE_CPU_I)) {
            startDetailActivity(appNum)
            return
        } else {
            BaseApp.post(Runnable {
                if (!AdManager.isAdShowing(ADFrom.PLACE_CPU_I)) {
                    startDetailActivity(appNum)
                }
            })
        }
    }

    /**
     * Disposes only the subscriptions that have been assigned.
     */
    private fun disposeTasks() {
        if (startDisposable != null) {
            startDisposable!!.dispose()
        }
        if (timerDisposable != null) {
            timerDisposable!!.dispose()
        }
    }

    private fun startDetailActivity(appNum: Int) {
        BonusUtils.onEventType("exec_cpu_cooldown")
        val detailIntent = Intent(this, CPUDetailActivity::class.java)
        detailIntent.putExtra("intent_param_mode", 1)
        detailIntent.putExtra("intent_param_appnum", appNum)
        startActivity(detailIntent)
        // Finishing here means pressing back on the detail screen does not return to this
        // animation.
        finish()
    }

    override fun onBackPressed() {
        isDestroyed = true
        // Stops the waiting subscription so it does not navigate after the back press.
        if (timerDisposable != null) {
            timerDisposable!!.dispose()
        }
        super.onBackPressed()
    }

    companion object {

    }
}
