/*
 * Runs the battery-saving animation screen. initView copies the app list handed over through
 * IntentModel, starts a timer that shows each app's icon in turn, and kills those apps' background
 * processes on an I/O thread. When the timer passes the last app, it stops itself, sets the next
 * notification time one hour ahead and calls showAdThenOpenDetail. That method either opens
 * BatteryDetailActivity at once or leaves it to the ad-close event observed in initObserver.
 * adPending records whether the flow reached the ad step, so onDestroy can report an ad error if
 * the screen closes earlier.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.cylerix.android.battery.R
import com.cylerix.android.keepsafe.command.BatteryIAdCloseCommand
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.BonusUtils
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.killBackgroundProcess
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.NetworkUtils
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_battery_optimizing.*
import java.util.concurrent.TimeUnit

class BatteryOptimizingActivity : BaseActivity() {
    /**
     * One-based position of the next app whose icon is shown; reaching appList.size + 1 ends the
     * animation.
     */
    private var cleanedCount = 1
    private val disposables = CompositeDisposable()
    private val appList = arrayListOf<BatteryScanAndListActivity.AppInfoDataSource>()
    private var adPending = true
    /**
     * Total animation length, 3000 ms, split evenly across the apps.
     */
    private val animDuration = TimeUnit.SECONDS.toMillis(3)

    override fun getLayoutId() = com.ikeepapps.android.novasecurity.R.layout.activity_battery_optimizing

    override fun onAfterCreate() {

    }

    override fun initView(bundle: Bundle?) {
        recordUpEvent("Battry_Optimizing_Show")
        AdManager.loadInterstitialAd2()
        // The list is copied before startProgressTimer because the tick period is computed from
        // appList.size. The shared field is cleared afterwards so a later screen does not reuse
        // it.
        IntentModel.batteryAppList?.let {
            appList.addAll(it)
        }
        startProgressTimer()
        IntentModel.batteryAppList = null
        hasStoragePermission()

        val c = ContextCompat.getColor(this, R.color.c3)
        statusBarView.setBackgroundColor(c)
        titleBar.setBackgroundColorResource(c)
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.PowerSaving)
        killBackgroundApps()
    }

    /**
     * Bound to the lifecycle; when an interstitial was shown, the detail page opens here once the
     * ad is closed.
     */
    override fun initObserver() {
        RxBus.getInstance().toFlowable(BatteryIAdCloseCommand::class.java)
            .compose(this.bindToLifecycle())
            .subscribe {
                openDetailPage()
            }
    }

    override fun initData() {
        tvTotalNum.text = appList.size.toString()
    }

    override fun onDestroy() {
        // Still true only if the timer never reached showAdThenOpenDetail, for example when the
        // user leaves during the animation.
        if (adPending) {
            adPending = false
            AdManager.reportAdError(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_BATTERY_I)
        }
        super.onDestroy()
    }

    private fun killBackgroundApps() {
        Observable.just("")
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .subscribe {
                // packageName!! throws on the I/O thread if any entry has a null package name.
                for (appInfo in appList) killBackgroundProcess(
                    this,
                    appInfo.packageName!!
                )
            }
    }

    private fun startProgressTimer() {
        // The period is animDuration divided by the app count, using 1 for an empty list. With 4
        // apps the period is 750 ms: ticks at 0, 750, 1500 and 2250 ms show the four icons, and
        // the tick at 3000 ms finishes. With no apps, the first tick at 0 ms finishes at once.
        val disposable = Observable.interval(
            0,
            animDuration / if (appList.size == 0) 1 else appList.size,
            TimeUnit.MILLISECONDS
        )
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (cleanedCount <= appList.size) {
                    tvCleanedNum.text = cleanedCount.toString()
                    // getApplicationIcon throws for a package that is no longer installed; the
                    // error is only printed, and the counter still advances.
                    try {
                        cleanView.setIcon(
                            packageManager.getApplicationIcon(
                                appList[cleanedCount - 1].packageName
                            ), animDuration / if (appList.size == 0) 1 else appList.size
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                if (cleanedCount == appList.size + 1) {
                    // Disposing stops the interval so the finishing step runs only once.
                    disposables.dispose()
                    RemoteViewManager.cancelNotificationByType(101)
                    SPHelper.getInstance().putLong(
                        "notification_battery_time",
                        System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)
                    )
                    showAdThenOpenDetail()
                } else {
                    cleanedCount++
                }
            }
        disposables.add(disposable)
    }

    // When the ad is shown, the detail page is opened after the ad-close event.
    private fun showAdThenOpenDetail() {
        // Cleared first so onDestroy no longer reports an ad error once this step is reached.
        adPending = false
        if (AdManager.isAdReady(AdManager.UNIT_INTERSTITIAL)
            && (NetworkUtils.isNetworkAvailable(this))
        ) {
            if (!AdManager.isAdReady(AdManager.UNIT_INTERSTITIAL)) {
                openDetailPage()
            } else if (!AdManager.showInterstitialAd2(ADFrom.PLACE_BATTERY_I)) {
                openDetailPage()
            }
        } else {
            openDetailPage()
        }
    }

    /**
     * Passes the app count and mode 1 to the detail screen, then finishes so Back does not return
     * to the animation.
     */
    private fun openDetailPage() {
        BonusUtils.onEventType("exec_power_saving")
        startActivity(Intent(this, BatteryDetailActivity::class.java).apply {
            putExtra("intent_param_appnum", appList.size)
            putExtra("intent_param_mode", 1)
        })
        finish()
    }
}
