/*
 * Runs the phone-boost screen: it kills the background processes of the apps passed in the intent
 * while a plane animation, a counter over the app names and a background colour fade play. In
 * initExtra the kill list is read, then a cleaning Observable (kills processes on an io thread and
 * starts the counter timer) is zipped with a waiting Observable that spins until the counter has
 * reached the last app. When both have emitted, the combiner stores the result, saves the boosted
 * packages and flies the plane off. One second later it shows an interstitial or opens the detail
 * page. The volatile flags animating and animationDone are shared between the UI thread, the timer
 * threads and the io thread.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.animation.BounceInterpolator
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.command.AccelerateIAdCloseCommand
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.ui.accelerate.AccelerateScanAndListActivity.AppAccelerateInfo
import com.cylerix.android.keepsafe.ui.accelerate.AccelerateScanAndListActivity.AppInfoDataIntent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.BonusUtils
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.TransitionHelper
import com.cylerix.android.keepsafe.util.killBackgroundProcess
import com.google.gson.Gson
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.common.dialog.CommonDialog
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.NetworkUtils
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_accelerate_cleaning.*
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class AccelerateCleaningActivity : BaseActivity() {
    private var disposable: Disposable? = null
    /**
     * Stays true until showAdThenResult runs, so onDestroy cancels the preloaded interstitial only
     * when the screen closes before reaching the result.
     */
    private var adPending = true
    /**
     * Converting milliseconds to milliseconds leaves 3000; this sets the counter timer period and
     * the colour fade step.
     */
    private val animationDurationMs = TimeUnit.MILLISECONDS.toMillis(3000)
    private val mainHandler = Handler()
    private var killTimer = Timer()
    private var colorTimer = Timer()

    /**
     * Cleared while the exit dialog is up; this freezes the counter and keeps the waiting loop
     * spinning.
     */
    @Volatile
    private var animating = true

    @Volatile
    private var animationDone = false
    /**
     * Fade position from 0 to 1: each 30 ms tick adds 30/3000 = 0.01, so it reaches 1 after about
     * 100 ticks, roughly 3 s.
     */
    private var progress = 0f

    /**
     * One-based position in killList shown by the counter; the text reads
     * killList[currentAccelerateIndex - 1].
     */
    private var currentAccelerateIndex = 1

    private lateinit var readyAnimation: ObjectAnimator
    private var exitDialog: CommonDialog? = null

    private lateinit var killList: java.util.ArrayList<AppInfoDataIntent>

    override fun getLayoutId(): Int {
        return R.layout.activity_accelerate_cleaning
    }

    override fun initView(savedInstanceState: Bundle?) {
        AdManager.preloadWhiteAd(AdManager.UNIT_INTERSTITIAL)
        Constants.overToHomeFunction = "SpeedUp"
        Constants.overToHomeFlag = "SpeedUp"
        recordUserEvent("PhoneBoost_Boosting_Show")
        Log.i(TAG, "initView开始")
        // Confirming the dialog leaves the screen. Cancelling it resumes the plane and sets
        // animating, which lets the counter and the waiting loop continue.
        exitDialog = CommonDialog(
            getString(R.string.InterruptAccelerateCheckContent),
            getString(R.string.InterruptAccelerate),
            getString(R.string.permission_cancel),
            CommonDialog.ConfirmListener {
                finish()
            },
            CommonDialog.CancleListener {
                animationViewPlain.resumeAnimation()
                animating = true
            }
        )
        AdManager.preloadNativeAd()
        titleBar.setSubPageTitle(R.string.Home_ScanResult_PhoneBoost)
        // Animation setup errors are only printed, so the rest of initView still runs.
        try {
            startPlaneAnimations()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.i(TAG, "animationViewPlain开始")
        animationViewPlain
            .setImageAssetsFolder("images_plain")
        animationViewPlain
            .setAnimation("plain.json")
        animationViewPlain.loop(true)
        Log.i(TAG, "animationViewPlain结束")
        startBackgroundFade()
        recordUpEvent("SpeedUp_SpeedUping_Show")
        AdManager.bindActivity(this)
    }

    /**
     * The success consumer reads cleanResult, which is assigned only inside the zip combiner in
     * initExtra. The error consumer falls back to the empty result page.
     */
    override fun initObserver() {
        RxBus.getInstance().toFlowable(AccelerateIAdCloseCommand::class.java)
            .compose(bindToLifecycle())
            .subscribe(
                Consumer {
                    startDetailPage(cleanResult)
                },
                Consumer {
                    startEmptyDetailPage()
                }
            )
    }

    /**
     * Mode 0 here differs from mode 1 in startDetailPage, which also passes the RAM and app-count
     * extras.
     */
    private fun startEmptyDetailPage() {
        finish()
        val intent =
            Intent(this@AccelerateCleaningActivity, AccelerateDetailActivity::class.java)
        intent.putExtra("intent_param_mode", 0)
        startActivity(intent)
    }

    override fun initExtra() {
        @Suppress("UNCHECKED_CAST")
        killList =
            intent.getSerializableExtra("intent_param_needkill_packagenames") as java.util.ArrayList<AppInfoDataIntent>
        // saveAccelerateInfo later writes every entry of accelerateInfoMap, so anything this
        // loader puts in the map is saved again along with the new entries.
        AccelerateScanAndListActivity.loadAppAccelerateInfoMap(accelerateInfoMap)
        // With no apps, the zip is never built and scheduleIndexUpdates is never called, so its
        // division by killList.size cannot see zero.
        if (killList.size == 0) {
            startEmptyDetailPage()
            return
        }
        // zip emits once, after the cleaning result and the wait signal both arrive. Both sources
        // observe on the main thread, so the combiner runs there.
        Observable.zip(
            createCleanObservable(),
            createWaitObservable(),
            BiFunction<Pair<Int, String>, String, String> { pair, _ ->
                cleanResult = pair
                Log.i(TAG, "合并动作结束")
                saveAccelerateInfo(killList)
                flyAwayPlane()

                // 一秒之后再跳转
                mainHandler.postDelayed({
                    Log.i(TAG, "跳转")
                    showAdThenResult(pair)
                }, 1000)
                ""
            }
        ).subscribe(object : Observer<String> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(t: String) {
            }

            // Any failure in either source sends the user to the empty result page.
            override fun onError(e: Throwable) {
                startEmptyDetailPage()
            }
        })

    }

    private fun createWaitObservable(): Observable<String> {
        // A busy loop on an io thread exits only when both animating and animationDone are true,
        // or when the thread is interrupted. While the exit dialog is showing, it keeps spinning
        // even after the counter has finished.
        return Observable.just("").observeOn(Schedulers.io()).doOnNext(Consumer {
            do {
            } while ((!animating || !animationDone) && !Thread.currentThread().isInterrupted)
        }).observeOn(AndroidSchedulers.mainThread())
    }

    private fun createCleanObservable(): Observable<Pair<Int, String>> {
        return Observable.create(ObservableOnSubscribe<Pair<Int, String>> {
            // Available memory is read before and after the kills. The difference times 1024 is
            // truncated to Int, so a difference of 0.5 becomes 512.
            val e = DeviceUtils.getAvailableMemory(this)
            Log.i(TAG, "常规清理，进程数量为:${killList.size}")
            Log.i(TAG, "剩下的内存:$e")
            for (appInfoDataIntent in killList) {
                // Entries with a null packageName are skipped through the elvis continue.
                killBackgroundProcess(
                    this,
                    appInfoDataIntent.packageName ?: continue
                )
            }
            val n = DeviceUtils.getAvailableMemory(this)
            Log.i(TAG, "清理后剩下的内存:$n")
            val ramSizeStr =
                CleanUtils.getInstance().adjustReleasedRam(((n - e) * 1024).toInt())
            val percentage = CleanUtils.getInstance().getPercentage(false, true)
            // The counter starts only after all kills are done, and it is started from the io
            // thread.
            scheduleIndexUpdates(ramSizeStr, percentage.toFloat())
            it.onNext(Pair(ramSizeStr, percentage))
            it.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Keyed by package name, so boosting an app again replaces its entry with a fresh timestamp.
     */
    private val accelerateInfoMap = mutableMapOf<String, AppAccelerateInfo>()

    // 记录已经加速的app
    private fun saveAccelerateInfo(killList: ArrayList<AppInfoDataIntent>) {
        killList.let {
            for (info in it) {
                // TextUtils.isEmpty covers both null and "", so the !! below cannot fail.
                if (!TextUtils.isEmpty(info.packageName)) {
                    accelerateInfoMap[info.packageName!!] =
                        AppAccelerateInfo(info.packageName, System.currentTimeMillis())
                }
            }
        }

        // The whole map, old and new entries, is stored as one JSON array; a serialization or
        // storage exception is printed and ignored.
        val accelerateInfoList = arrayListOf<AppAccelerateInfo>()
        accelerateInfoMap.forEach { accelerateInfoList.add(it.value) }

        try {
            SPHelper.getInstance().putString(
                "current_accelerate_package_name_list",
                Gson().toJson(accelerateInfoList)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private lateinit var cleanResult: Pair<Int, String>

    private fun startPlaneAnimations() {
        // 每一行循环下移，行号越大越快
        val rowCount = vgAnimation.childCount

        // The range includes rowCount itself, and getChildAt returns null for that index, which
        // let skips. Row r falls 500 px in 1000 - 100r ms, for example 700 ms for row 3.
        for (row in 0..rowCount) {
            val iv = vgAnimation?.getChildAt(row)
            iv?.let {
                val animatorUp =
                    ObjectAnimator.ofFloat(iv, "translationY", *(floatArrayOf(0f, 500f)))
                animatorUp?.duration = (1000 - row * 100).toLong()
                animatorUp?.repeatCount = ObjectAnimator.INFINITE
                animatorUp?.start()
            }
        }

        // The plane shakes between -40 and 40 px every 250 ms with a bounce until flyAwayPlane
        // cancels it.
        readyAnimation = ObjectAnimator.ofFloat(ivPlane, "translationX", *(floatArrayOf(-40f, 40f)))
        readyAnimation.duration = 250
        readyAnimation.repeatCount = ObjectAnimator.INFINITE
        readyAnimation.interpolator = BounceInterpolator()
        // 两边抖动
        readyAnimation.start()
    }

    private fun flyAwayPlane() {
        // The shake is cancelled and the plane recentred before the whole animation view moves up
        // 1500 px over 500 ms.
        readyAnimation.cancel()
        ivPlane.translationX = 0f
        val flyAway =
            ObjectAnimator.ofFloat(animationViewPlain, "translationY", *(floatArrayOf(0f, -1500f)))
        flyAway.duration = 500
        flyAway.start()
    }

    private fun startBackgroundFade() {
        val argbEvaluator = ArgbEvaluator()
        // This TimerTask runs on the timer thread: the colour is computed there and the views are
        // updated through runOnUiThread. Once progress reaches 1, every tick reapplies colour c3
        // until onDestroy cancels the timer.
        colorTimer.schedule(object : TimerTask() {
            override fun run() {
                val color =
                    if (progress < 1) {
                        TransitionHelper.evaluateGradientColor(
                            argbEvaluator,
                            progress
                        )
                    } else {
                        resources.getColor(R.color.c3)
                    }
                if (progress < 1) {
                    progress += 30f / animationDurationMs
                }
                runOnUiThread {
                    vgRoot.setBackgroundColor(color)
                    titleBar.setBackgroundColorResource(color)
                    statusBarView.setBackgroundColor(color)
                }
            }
        }, 0, 30)
    }

    private fun scheduleIndexUpdates(amount: Int, percentage: Float) {
        // The period is integer milliseconds. With 4 apps it is 750, so the ticks at 0, 750, 1500
        // and 2250 ms show 1/4 to 4/4, and the last sets animationDone. Later ticks keep showing
        // the final app.
        val amountApp = killList.size
        killTimer.schedule(object : TimerTask() {
            @SuppressLint("StringFormatMatches")
            override fun run() {
                // Ticks that arrive while animating is false are dropped, so the counter resumes
                // where it stopped.
                if (animating) {
                    runOnUiThread {
                        tvAccelerateStatus.text = getString(
                            R.string.PhoneBoost_Result_Content1,
                            killList.get(currentAccelerateIndex - 1).appName
                        )
                        tvNum.text = "$currentAccelerateIndex/" + amountApp
                        LogUtil.log(
                            TAG,
                            "this为:${this@AccelerateCleaningActivity},currentAccelerateIndex的值为$currentAccelerateIndex"
                        )
                        if (currentAccelerateIndex == amountApp) {
                            animationDone = true
                        } else if (currentAccelerateIndex < amountApp) {
                            currentAccelerateIndex += 1
                        }
                    }
                }
            }
        }, 0, animationDurationMs / amountApp)
    }

    /**
     * These lifecycle hooks resume, pause and cancel the plane animation to match the screen's
     * visibility.
     */
    override fun onResume() {
        super.onResume()
        animationViewPlain.resumeAnimation()
    }

    override fun onPause() {
        super.onPause()
        animationViewPlain.pauseAnimation()
    }

    override fun onStop() {
        super.onStop()
        animationViewPlain.cancelAnimation()
    }

    /**
     * Back does not leave directly. It opens the confirm dialog and pauses the counter and the
     * plane; while the dialog is already showing, Back does nothing.
     */
    override fun onBackPressed() {
        if (!exitDialog!!.isShowing()) {
            if (!isFinishing) {
                exitDialog!!.show(supportFragmentManager, TAG)
            }
            animating = false
            animationViewPlain.pauseAnimation()
        }
    }

    override fun onDestroy() {
        // The cancel runs only when no result attempt was made; see adPending.
        if (adPending) {
            AdManager.whiteAdCancel(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_ACCELERATE_I)
        }
        super.onDestroy()
        // Stopping both timers and disposing the zip subscription ends the counter, the fade and
        // the pending result.
        killTimer.cancel()
        colorTimer.cancel()
        disposeSubscription()
    }

    private fun showAdThenResult(resultPair: Pair<Int, String>) {
        if (isFinishing || isDestroyed) return
        adPending = false
        // The interstitial is tried only when it is enabled for this placement and any network
        // requirement is met. If it is not loaded or fails to show, the result opens at once.
        // After a successful show, this method starts nothing; the AccelerateIAdCloseCommand
        // subscription in initObserver opens the page instead.
        if (AdManager.whiteAdEnable(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_ACCELERATE_I) &&
            (!AdManager.isNetworkRequired() || NetworkUtils.isNetworkAvailable(this))
        ) {
            if (!AdManager.whiteAdIsLoad(AdManager.UNIT_INTERSTITIAL)) {
                startDetailPage(resultPair)
            } else {
                if (!AdManager.whiteAdShow(ADFrom.PLACE_ACCELERATE_I)) {
                    startDetailPage(resultPair)
                }
            }
        } else {
            startDetailPage(resultPair)
        }
    }

    private fun disposeSubscription() {
        disposable?.dispose()
    }


    /**
     * The released RAM (the Int half of the result pair) and the number of listed apps go to the
     * detail screen, and then this screen finishes.
     */
    private fun startDetailPage(resultPair: Pair<Int, String>) {
        BonusUtils.onEventType("exec_speed_up")
        val intent = Intent(this, AccelerateDetailActivity::class.java)
        intent.putExtra("intent_param_mode", 1)
        intent.putExtra("intent_param_amount_ram", resultPair.first)
        intent.putExtra("intent_param_amount_app", killList.size)
        startActivity(intent)
        finish()
    }

    override fun initListener() {
    }

    companion object
}
