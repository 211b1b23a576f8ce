/*
 * Keeps one process-wide set of ad state and drives three ad units (interstitial, banner/native
 * and rewarded) through a single shared ad-library callback. Screens load a unit through loadAd or
 * one of its many aliases, check readiness, show the unit into a container and release it. Each
 * load, show, click, close and failure comes back through the callback, which posts bus commands,
 * logs tracking events and schedules up to three timed reloads per unit. currentFrom holds the
 * latest placement and picks the tracking labels, while interstitialFrom picks the close command.
 * A suppressed flag, set from the VIP level by refreshAd and refreshVipStatus, stops loads, server
 * reports and the showAd entry points.
 */
package com.cylerix.android.keepsafe.util

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.cylerix.android.keepsafe.command.AccelerateIAdCloseCommand
import com.cylerix.android.keepsafe.command.AccelerateNAdCommand
import com.cylerix.android.keepsafe.command.AppCleanIAdCloseCommand
import com.cylerix.android.keepsafe.command.BannerAdSuccessCommand
import com.cylerix.android.keepsafe.command.BatteryIAdCloseCommand
import com.cylerix.android.keepsafe.command.BatteryNAdCommand
import com.cylerix.android.keepsafe.command.CleanIAdCloseCommand
import com.cylerix.android.keepsafe.command.CleanNAdCommand
import com.cylerix.android.keepsafe.command.CleanNativeBannerADCommand
import com.cylerix.android.keepsafe.command.CpuIAdCloseCommand
import com.cylerix.android.keepsafe.command.CpuNAdCommand
import com.cylerix.android.keepsafe.command.NativeAdDailyCommand
import com.cylerix.android.keepsafe.command.NativeAdMonthlyCommand
import com.cylerix.android.keepsafe.command.NotificationListAdCloseCommand
import com.cylerix.android.keepsafe.command.RewardADCommand
import com.cylerix.android.keepsafe.command.RewardAdSuccessCommand
import com.cylerix.android.keepsafe.command.SecurityAdCloseCommand
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.widget.CommonNativeAdView
import com.syvitia.android.ad.AdUtils
import com.syvitia.android.ad.ServerApi
import com.syvitia.android.ad.mode.IGoogleAdmob
import com.syvitia.android.ad.mode.SimpleGoogleAdmob
import com.syvitia.android.ad.view.AdSelfRewarded
import com.syvitia.android.ad.view.show.AdSize
import com.syvitia.android.ad.view.show.ShowAdViewBanner
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Ad Manager
 * Handles loading, showing and reporting of interstitial, banner and reward ads
 */
class AdManager {

    /**
     * All state lives in this companion, so every screen shares it, and nothing here is
     * synchronized. The callback object is the one listener passed to every load; its handlers
     * tell the units apart only by unitId. app is read once when the class initializes, and a null
     * app makes interstitial and reward loads return without doing anything. reloadCounts maps a
     * unit id to the number of timed retries since its last successful load. replacedBanner holds
     * at most one earlier banner view until it is destroyed.
     */
    companion object {
        // Current activity reference
        var activityRef: WeakReference<Activity>? = null

        // While suppressed, no ads are loaded or reported
        private var suppressed: Boolean = false

        // Current ad entry point for tracking
        private var currentFrom: ADFrom? = null

        // Reload timer
        private var reloadTimer: Disposable? = null

        // Banner ad instance
        private var bannerAd: ShowAdViewBanner? = null

        // Banner still on screen while its replacement loads
        private var replacedBanner: ShowAdViewBanner? = null

        // Application instance
        private val app: Application? = BaseApp.getInstance().getApplication()

        // Reload count per ad unit
        private val reloadCounts = HashMap<Int, Int>()

        // Google Admob callback
        private val callback = object : SimpleGoogleAdmob() {
            override fun initAdFail(adType: Int, unitId: Int, errorCode: Int) {
                super.initAdFail(adType, unitId, errorCode)
                println("=========initAdFail$unitId")
            }

            // The bus command is posted before the counters are touched, so listeners get it on
            // every successful load, retries included.
            override fun loadAdSuccess(adType: Int, unitId: Int) {
                super.loadAdSuccess(adType, unitId)
                println("=========loadAdSuccess$unitId")
                postNativeAdCommand(unitId)
                // Only units that have failed have an entry. Setting it to 0 means the next
                // failure starts again at 1, the same as for a unit with no entry.
                if (reloadCounts.containsKey(unitId)) {
                    reloadCounts[unitId] = 0
                }

                if (unitId == UNIT_BANNER) {
                    RxBus.getInstance().post(BannerAdSuccessCommand())
                }
                // Only a show that found no video ready waits for this load; a reload after a show
                // tells no one, so the video is not shown again.
                if (unitId == UNIT_REWARD && rewardShowWaiting) {
                    rewardShowWaiting = false
                    RxBus.getInstance().post(RewardAdSuccessCommand(1))
                }
            }

            // The reload is scheduled before the failure is logged. The log records the error
            // code, the unit and the last placement set for any unit.
            override fun loadAdFail(adType: Int, unitId: Int, errorCode: Int) {
                super.loadAdFail(adType, unitId, errorCode)
                println("=========loadAdFail unitid: $unitId  errorCode: $errorCode")
                scheduleReload(unitId)

                UserEventUtil.logAdFrom(errorCode, unitId, currentFrom)

                // A failed reward load also triggers a banner load for the last activity in
                // activityRef. Nothing loads if that activity has been collected. A show waiting
                // for the video then gets -1 here, where a successful load sends 1.
                if (unitId == UNIT_REWARD) {
                    loadBannerAd2(activityRef?.get())
                }

                if (unitId == UNIT_REWARD && rewardShowWaiting) {
                    rewardShowWaiting = false
                    RxBus.getInstance().post(RewardAdSuccessCommand(-1))
                }
            }

            override fun onShowAd(adType: Int, unitId: Int) {
                super.onShowAd(adType, unitId)
                // interstitialShowing stays true from this show until close clears it, and
                // isAdShowing reads it.
                if (unitId == UNIT_INTERSTITIAL) interstitialShowing = true
                reportAdShowEvent(unitId)
                // Each show at once asks for the next ad of the same unit. canLoadAd still decides
                // whether a request actually starts.
                when (unitId) {
                    UNIT_INTERSTITIAL -> loadInterstitialAd2()
                    UNIT_BANNER -> loadBannerAd2(activityRef?.get())
                    UNIT_REWARD -> loadRewardAd2()
                }
            }

            override fun onClickedAd(adType: Int, unitId: Int) {
                super.onClickedAd(adType, unitId)
                reportAdClick(unitId)
            }

            override fun close(adType: Int, unitId: Int) {
                super.close(adType, unitId)
                if (unitId == UNIT_INTERSTITIAL) interstitialShowing = false
                // postCloseCommand ignores every unit except the interstitial, so closes of banner
                // and reward ads post nothing here.
                postCloseCommand(unitId)
            }

            override fun onNativeAdOpen(unitId: Int) {
                super.onNativeAdOpen(unitId)
                reportAdClick(unitId)
            }

            override fun closeRewarded(rewarded: AdSelfRewarded?, success: Boolean) {
                super.closeRewarded(rewarded, success)
                L.debug("=================================" + rewarded + "   " + success + "  ")
                // Every rewarded close posts this command, carrying the success flag and the
                // rewarded object. Listeners decide from these whether to grant anything.
                RxBus.getInstance().post(RewardADCommand(true, true, success, rewarded))
                if (success) {
                    println("激励视频 播放完毕")
                }
            }
        }

        /**
         * Only the flag changes. Loaded ads and a pending reload timer stay as they are, but every
         * load they lead to passes through canLoadAd and is refused while the flag is set.
         */
        fun setSuppressed(value: Boolean) { suppressed = value }
        fun isSuppressed(): Boolean = suppressed

        /**
         * Schedule an ad reload after 5 seconds, at most 3 times per unit
         */
        private fun scheduleReload(unitId: Int) {
            // One timer serves all units. A failure of one unit cancels a reload still pending for
            // another, so only the unit that failed last is retried.
            if (reloadTimer != null && !reloadTimer!!.isDisposed) {
                reloadTimer?.dispose()
            }
            // The five-second wait ends on the main thread, so the count update and the load run
            // there.
            reloadTimer = Observable.timer(5L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    // Trace for one unit failing repeatedly: first failure, no entry, count 1,
                    // reload; second, 2; third, 3; fourth, 4, which is refused below.
                    var reloadCount = 1
                    if (reloadCounts.containsKey(unitId)) {
                        reloadCount = (reloadCounts[unitId] ?: 0) + 1
                    }
                    // The refused count is not stored, so the entry stays at 3. Every later
                    // failure of this unit stops here until a successful load resets the entry to
                    // 0.
                    if (reloadCount > 3) {
                        return@Consumer
                    }
                    reloadCounts[unitId] = reloadCount

                    when (unitId) {
                        UNIT_INTERSTITIAL -> loadInterstitialAd2()
                        UNIT_BANNER -> loadBannerAd2(activityRef?.get())
                        // Reward retries go through retryRewardAd, which only calls loadRewardAd2.
                        UNIT_REWARD -> retryRewardAd()
                    }
                })
        }

        /**
         * Retry reward ad loading
         */
        fun retryRewardAd() {
            loadRewardAd2()
        }

        /**
         * Check if reward ad failed
         */
        fun isRewardAdFailed(): Boolean {
            return AdUtils.getInstance().isAdLoadedFail(UNIT_REWARD)
        }

        /**
         * Check if interstitial ad failed
         */
        fun isInterstitialAdFailed(): Boolean {
            return AdUtils.getInstance().isAdLoadedFail(UNIT_INTERSTITIAL)
        }

        /**
         * Load reward ad
         */
        fun loadRewardAd2() {
            // Returns quietly when loading is not allowed or there is no application. An exception
            // from the library is printed and swallowed, so the caller never learns of it.
            if (!canLoadAd(UNIT_REWARD)) return
            val application = app ?: return
            try {
                AdUtils.getInstance().loadRewardAd(application, UNIT_REWARD, callback as IGoogleAdmob)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Load interstitial ad
         */
        fun loadInterstitialAd2() {
            if (canLoadAd(UNIT_INTERSTITIAL)) {
                app?.let {
                    AdUtils.getInstance().loadInterstitialAd(it, UNIT_INTERSTITIAL, callback as IGoogleAdmob)
                }
                L.debug("================loadInterstitial")
            } else {
                L.debug("================loadInterstitial===========")
            }
        }

        /**
         * Load banner ad
         */
        fun loadBannerAd2(activity: Activity?) {
            // The activity is remembered because loads started from callbacks and timers have no
            // activity of their own. A null argument keeps the earlier one.
            if (activity != null) {
                activityRef = WeakReference(activity)
            }
            val context = activity ?: return

            // Every banner request uses this same fixed 320 by 90 size.
            val adSize = AdSize(320, 90)
            if (canLoadAd(UNIT_BANNER)) {
                println("=========loadAd banner")
                // The stored banner is cleared before a new load, so getBannerAd does not hand
                // back the view that is being replaced. That view is kept until it is released.
                getBannerAd()?.let { replacedBanner?.destroyBanner(); replacedBanner = it }
                // Order matters. The shown view is moved to replacedBanner, which first destroys
                // any view already parked there, before bannerAd is cleared. At most one old
                // banner therefore stays alive, and releaseAd can still destroy it.
                setBannerAd(null)
                AdUtils.getInstance().loadBannerAd(context, adSize, UNIT_BANNER, callback as IGoogleAdmob)
            } else {
                println("=========loadAd banner no")
            }
        }

        /**
         * Check if can load ad
         */
        private fun canLoadAd(unitId: Int): Boolean {
            // A load starts only when the unit is not disabled, not already loading, not already
            // holding a loaded ad and not suppressed. Repeated calls therefore start no second
            // request while the library reports one in progress or ready.
            return !isAdDisabled() && !AdUtils.getInstance().isAdLoading(unitId) && !AdUtils.getInstance().isLoadedAd(unitId) && !isSuppressed()
        }

        /**
         * Show interstitial ad
         */
        fun showInterstitialAd2(from: ADFrom): Boolean {
            // Both placements are set before showing, so the show event and the later close
            // command use this placement. Nothing is recorded when the ad is not ready.
            if (isAdReady(UNIT_INTERSTITIAL)) {
                setCurrentFrom(from)
                interstitialFrom = from
                return AdUtils.getInstance().showInterstitialAd(UNIT_INTERSTITIAL, null)
            }
            return false
        }

        /**
         * Show reward ad
         */
        fun showRewardAd2(from: ADFrom, context: Activity, relativeLayout: ViewGroup): Boolean {
            // When the ad is not ready, a load is started and false is returned. The caller has to
            // ask again when RewardAdSuccessCommand tells it the load ended.
            if (!isAdReady(UNIT_REWARD)) {
                rewardShowWaiting = true
                loadRewardAd2()
                return false
            }
            // The placement is recorded only for an actual show, not when the call only starts a
            // load and waits.
            setCurrentFrom(from)
            return AdUtils.getInstance().showRewardAd(context, relativeLayout, UNIT_REWARD, null)
        }

        /**
         * Banner ad currently shown
         */
        fun setBannerAd(ad: ShowAdViewBanner?) {
            bannerAd = ad
        }

        fun getBannerAd(): ShowAdViewBanner? = bannerAd

        /**
         * Show banner ad
         */
        fun showBannerAd2(from: ADFrom, container: ViewGroup): Boolean {
            // When the unit is not ready, false is returned and the container's existing views are
            // left alone.
            if (!isAdReady(UNIT_BANNER)) {
                return false
            }
            setCurrentFrom(from)
            // Earlier views are removed so the container holds only the new banner.
            container.removeAllViews()
            val adView = AdUtils.getInstance().showBannerAd(container, UNIT_BANNER, null)
            // The view is stored so the next banner load can park it in replacedBanner and
            // releaseAd can destroy it.
            setBannerAd(adView as ShowAdViewBanner)
            return true
        }

        /**
         * Check if ad is ready
         */
        fun isAdReady(unitId: Int): Boolean {
            // isAdDisabled returns false, so this reduces to the library's loaded state.
            // Suppression is not checked here; the two-argument isAdReady adds that check.
            return AdUtils.getInstance().isLoadedAd(unitId) && !isAdDisabled()
        }

        /**
         * Report ad show
         */
        fun reportAdShow(unitId: Int, adFrom: ADFrom): Boolean {
            // When suppressed, false is returned before anything is reported.
            if (isSuppressed() || isAdDisabled()) return false

            val baseApp = BaseApp.getInstance()
            ServerApi.adShowReport(baseApp.getApplication(), unitId)

            // Rewarded, daily, monthly and app-clean placements get no prefix. For them only the
            // server report above is sent.
            val prefix = when (adFrom) {
                ADFrom.PLACE_SECURITY_I -> "Safety_Overpage_AdInset"
                ADFrom.PLACE_SECURITY_RESULT_N -> "Safety_Overpage_AdNative"
                ADFrom.PLACE_CLEAN_I -> "Clean_Overpage_AdInset"
                ADFrom.PLACE_CLEAN_RESULT_N -> "Clean_Overpage_AdNative"
                ADFrom.PLACE_CLEAN_LIST_NB -> "Clean_Mainpage_AdBanner"
                ADFrom.PLACE_CPU_I -> "CPU_Overpage_AdInset"
                ADFrom.PLACE_CPU_RESULT_N -> "CPU_Overpage_AdNative"
                ADFrom.PLACE_ACCELERATE_I -> "SpeedUp_Overpage_AdInset"
                ADFrom.PLACE_ACCELERATE_RESULT_N -> "SpeedUp_Overpage_AdNative"
                ADFrom.PLACE_BATTERY_I -> "Battery_Overpage_AdInset"
                ADFrom.PLACE_BATTERY_RESULT_N -> "Battery_Overpage_AdNative"
                ADFrom.PLACE_NOTE_I -> "Notification_Overpage_AdInset"
                ADFrom.PLACE_NOTE_RESULT_N -> "Notification_Overpage_AdNative"
                ADFrom.PLACE_NOTE_PROTECT_I -> "Protection_Overpage_AdInset"
                ADFrom.PLACE_NOTE_PROTECT_RESULT_N -> "Protection_Overpage_AdNative"
                ADFrom.PLACE_ACCELERATE_NB2 -> "Speedup_Check_AdNative"
                ADFrom.PLACE_ACCELERATE_NB -> "Speedup_Result_AdNative"
                else -> null
            }

            // Example: PLACE_CLEAN_I while the unit is still loading sends
            // "Clean_Overpage_AdInset_Check" and then "Clean_Overpage_AdInset_err_toolate".
            prefix?.let {
                val isLoading = AdUtils.getInstance().isAdLoading(unitId)
                val isLoadedFail = AdUtils.getInstance().isAdLoadedFail(unitId)
                reportAdCheck(it, isLoading, isLoadedFail)
            }

            // The result is the library's loaded state, independent of which events were sent.
            return AdUtils.getInstance().isLoadedAd(unitId)
        }

        /**
         * Report ad check event
         */
        private fun reportAdCheck(prefix: String, isLoading: Boolean, isLoadedFail: Boolean) {
            UpEventUtil.reportEvent("${prefix}_Check")
            // A failed load takes precedence. If the load failed, the too-late event is not sent
            // even while a new load is running.
            if (isLoadedFail) {
                UpEventUtil.reportEvent("${prefix}_err_nomatch")
            } else if (isLoading) {
                UpEventUtil.reportEvent("${prefix}_err_toolate")
            }
        }

        /**
         * Set current from
         */
        fun setCurrentFrom(from: ADFrom?): Boolean {
            // A null placement keeps the previous one. The return value tells whether the
            // placement changed.
            if (from != null) {
                currentFrom = from
            }
            return from != null
        }

        /**
         * Destroy the used ad and the banner, then reload the banner
         */
        fun destroyAds(unitId: Int) {
            // The used native ad and the shown banner are destroyed. bannerAd still holds the
            // destroyed view until the banner load below moves it aside.
            AdUtils.getInstance().destroyUsedNativeAd(unitId)
            println("=========loadAd destroyBanner")
            getBannerAd()?.destroyBanner()
            loadBannerAd2(activityRef?.get())
        }

        /**
         * Report ad click
         */
        private fun reportAdClick(unitId: Int) {
            // The label comes from the last placement set for any unit, so a banner click can
            // carry the label of an earlier interstitial placement. Placements outside the
            // mapping, and a null placement, give an empty label.
            var desc = ""
            if (currentFrom != null) {
                desc = when (currentFrom) {
                    ADFrom.PLACE_CLEAN_I, ADFrom.PLACE_REWARD_CLEAN_RESULT_N -> "JunkFile"
                    ADFrom.PLACE_CLEAN_LIST_NB -> "JunkFile_List"
                    ADFrom.PLACE_CLEAN_RESULT_N -> "JunkFile_Result"
                    ADFrom.PLACE_ACCELERATE_I, ADFrom.PLACE_REWARD_ACCELERATE_RESULT_N, ADFrom.PLACE_ACCELERATE_RESULT_N -> "Boost"
                    ADFrom.PLACE_BATTERY_I, ADFrom.PLACE_REWARD_CPU_RESULT_N, ADFrom.PLACE_BATTERY_RESULT_N -> "SavePower"
                    ADFrom.PLACE_ACCELERATE_NB, ADFrom.PLACE_ACCELERATE_NB2 -> "Boost_List"
                    ADFrom.PLACE_REWARD_HOME_N -> "Earn"
                    else -> ""
                }
            }
            // Unit ids other than the three constants still log, with an empty event name.
            val event = when (unitId) {
                UNIT_BANNER -> "AD_Banner_Click"
                UNIT_INTERSTITIAL -> "AD_Insert_Click"
                UNIT_REWARD -> "AD_Reward_Click"
                else -> ""
            }
            UserEventUtil.logSubBehavior(event, desc)
        }

        /**
         * Report ad show event
         */
        private fun reportAdShowEvent(unitId: Int) {
            // This mapping duplicates the one in reportAdClick. Both have to change together, or
            // show and click events get different labels.
            var desc = ""
            if (currentFrom != null) {
                desc = when (currentFrom) {
                    ADFrom.PLACE_CLEAN_I, ADFrom.PLACE_REWARD_CLEAN_RESULT_N -> "JunkFile"
                    ADFrom.PLACE_CLEAN_LIST_NB -> "JunkFile_List"
                    ADFrom.PLACE_CLEAN_RESULT_N -> "JunkFile_Result"
                    ADFrom.PLACE_ACCELERATE_I, ADFrom.PLACE_REWARD_ACCELERATE_RESULT_N, ADFrom.PLACE_ACCELERATE_RESULT_N -> "Boost"
                    ADFrom.PLACE_BATTERY_I, ADFrom.PLACE_REWARD_CPU_RESULT_N, ADFrom.PLACE_BATTERY_RESULT_N -> "SavePower"
                    ADFrom.PLACE_ACCELERATE_NB, ADFrom.PLACE_ACCELERATE_NB2 -> "Boost_List"
                    ADFrom.PLACE_REWARD_HOME_N -> "Earn"
                    else -> ""
                }
            }
            val event = when (unitId) {
                UNIT_BANNER -> "AD_Banner_SHow"
                UNIT_INTERSTITIAL -> "AD_Insert_Show"
                UNIT_REWARD -> "AD_Reward_SHow"
                else -> ""
            }
            // The show event is logged before onShowAd starts the next load.
            UserEventUtil.logSubBehavior(event, desc)
        }

        /**
         * Post close command
         */
        private fun postCloseCommand(unitId: Int) {
            // Only interstitial closes post a command. The command is chosen from the placement of
            // the interstitial's show, which later shows of other units do not move.
            val command = when (interstitialFrom) {
                // Example: an interstitial shown from PLACE_CLEAN_RESULT_N posts
                // CleanIAdCloseCommand on close, even if a banner was shown from another placement
                // in between.
                ADFrom.PLACE_SECURITY_I, ADFrom.PLACE_REWARD_SAFE_RESULT_N, ADFrom.PLACE_SECURITY_RESULT_N ->
                    if (unitId == UNIT_INTERSTITIAL) SecurityAdCloseCommand() else null
                ADFrom.PLACE_CLEAN_I, ADFrom.PLACE_CLEAN_RESULT_N ->
                    if (unitId == UNIT_INTERSTITIAL) CleanIAdCloseCommand() else null
                ADFrom.PLACE_ACCELERATE_I, ADFrom.PLACE_ACCELERATE_RESULT_N ->
                    if (unitId == UNIT_INTERSTITIAL) AccelerateIAdCloseCommand() else null
                ADFrom.PLACE_BATTERY_I, ADFrom.PLACE_BATTERY_RESULT_N ->
                    if (unitId == UNIT_INTERSTITIAL) BatteryIAdCloseCommand() else null
                ADFrom.PLACE_CPU_I, ADFrom.PLACE_CPU_RESULT_N ->
                    if (unitId == UNIT_INTERSTITIAL) CpuIAdCloseCommand() else null
                ADFrom.PLACE_APP_CLEAN_I, ADFrom.PLACE_APP_CLEAN_RESULT_N ->
                    if (unitId == UNIT_INTERSTITIAL) AppCleanIAdCloseCommand() else null
                ADFrom.PLACE_NOTE_I, ADFrom.PLACE_NOTE_RESULT_N ->
                    if (unitId == UNIT_INTERSTITIAL) NotificationListAdCloseCommand() else null
                else -> null
            }
            command?.let { RxBus.getInstance().post(it) }
        }

        /**
         * Post native ad command when an ad has loaded
         */
        private fun postNativeAdCommand(unitId: Int) {
            // The command depends on the last placement and on which unit loaded. For example, a
            // banner load while the placement is PLACE_CLEAN_I posts CleanNativeBannerADCommand,
            // and an interstitial load there posts nothing.
            val command = when (currentFrom) {
                ADFrom.PLACE_CLEAN_I, ADFrom.PLACE_CLEAN_RESULT_N, ADFrom.PLACE_CLEAN_LIST_NB ->
                    when (unitId) {
                        UNIT_REWARD -> CleanNAdCommand()
                        UNIT_BANNER -> CleanNativeBannerADCommand()
                        else -> null
                    }
                ADFrom.PLACE_ACCELERATE_I, ADFrom.PLACE_ACCELERATE_RESULT_N ->
                    if (unitId == UNIT_REWARD) AccelerateNAdCommand() else null
                ADFrom.PLACE_BATTERY_I, ADFrom.PLACE_BATTERY_RESULT_N ->
                    if (unitId == UNIT_REWARD) BatteryNAdCommand() else null
                ADFrom.PLACE_CPU_I, ADFrom.PLACE_CPU_RESULT_N ->
                    if (unitId == UNIT_REWARD) CpuNAdCommand() else null
                ADFrom.PLACE_APP_CLEAN_I, ADFrom.PLACE_APP_CLEAN_RESULT_N ->
                    null
                // The daily and monthly placements post their command whichever unit finished
                // loading.
                ADFrom.PLACE_DAILY_NB -> NativeAdDailyCommand()
                ADFrom.PLACE_MONTHLY_NB -> NativeAdMonthlyCommand()
                else -> null
            }
            command?.let { RxBus.getInstance().post(it) }
        }

        /**
         * Report ad error
         */
        fun reportAdError(unitId: Int, adFrom: ADFrom) {
            // Nothing is sent while suppressed.
            if (isSuppressed() || isAdDisabled()) return

            val event = when (adFrom) {
                ADFrom.PLACE_SECURITY_I -> "Safety_Overpage_AdInset_err_notopen"
                ADFrom.PLACE_SECURITY_RESULT_N -> "Safety_Overpage_AdNative_err_notopen"
                ADFrom.PLACE_CLEAN_I -> "Clean_Overpage_AdInset_err_notopen"
                ADFrom.PLACE_CLEAN_RESULT_N -> "Clean_Overpage_AdNative_err_notopen"
                ADFrom.PLACE_CLEAN_LIST_NB -> "Clean_Mainpage_AdBanner_err_notopen"
                ADFrom.PLACE_CPU_I -> "CPU_Overpage_AdInset_err_notopen"
                ADFrom.PLACE_CPU_RESULT_N -> "CPU_Overpage_AdNative_err_notopen"
                ADFrom.PLACE_ACCELERATE_I -> "SpeedUp_Overpage_AdInset_err_notopen"
                ADFrom.PLACE_ACCELERATE_RESULT_N -> "SpeedUp_Overpage_AdNative_err_notopen"
                ADFrom.PLACE_BATTERY_I -> "Battery_Overpage_AdInset_err_notopen"
                ADFrom.PLACE_BATTERY_RESULT_N -> "Battery_Overpage_AdNative_err_notopen"
                ADFrom.PLACE_NOTE_I -> "Notification_Overpage_AdInset_err_notopen"
                ADFrom.PLACE_NOTE_RESULT_N -> "Notification_Overpage_AdNative_err_notopen"
                ADFrom.PLACE_NOTE_PROTECT_I -> "Protection_Overpage_AdInset_err_notopen"
                ADFrom.PLACE_NOTE_PROTECT_RESULT_N -> "Protection_Overpage_AdNative_err_notopen"
                ADFrom.PLACE_ACCELERATE_NB -> "Speedup_Result_AdNative_err_notopen"
                ADFrom.PLACE_ACCELERATE_NB2 -> "Speedup_Check_AdNative_err_notopen"
                else -> null
            }

            // The event goes only to placements in the mapping, but the server interrupt request
            // below goes out for every placement.
            event?.let { UpEventUtil.reportEvent(it) }

            val baseApp = BaseApp.getInstance()
            ServerApi.adInterruptReq(baseApp.getApplication(), unitId)
        }

        /**
         * Report ad activity start
         */
        fun reportAdActivityStart(unitId: Int) {
            // Nothing is sent while suppressed. Otherwise one server report goes out per call.
            if (isSuppressed() || isAdDisabled()) return
            val baseApp = BaseApp.getInstance()
            ServerApi.adActivityStartReport(baseApp.getApplication(), unitId)
        }

        /**
         * Native ads are shown from the banner/native unit in the given container
         */
        @JvmStatic fun showNativeAd(from: ADFrom, commonNativeAdView: ViewGroup): Boolean {
            // Native ads and banners share one unit, so this follows the banner path and returns
            // false when no banner is loaded.
            return showBannerAd2(from, commonNativeAdView)
        }

        fun reset() {
        }

        // ------------------------------------------------------------------------------------------
        // Entry points the screens call: app start, and per-unit load / ready / show / release / report.

        /** Java callers reach the members through these (AdManager.instance.x(), AdManager.INSTANCE.x()). */
        @JvmField val instance = this
        /**
         * Both fields refer to this companion object itself, so calls through either reach the
         * same state.
         */
        @JvmField val INSTANCE = this

        /**
         * Most callbacks branch on these three ids. For any other id those branches do nothing.
         */
        const val UNIT_INTERSTITIAL = 100710107
        const val UNIT_BANNER = 100710113
        const val UNIT_REWARD = 100710114
        /** Where the ad server is: the "ad.base.url" setting, by default this machine. */
        const val AD_URL_PROPERTY = "ad.base.url"
        const val DEFAULT_AD_URL = "http://127.0.0.1:8091"
        /**
         * Written only by onShowAd and close for the interstitial unit.
         */
        private var interstitialShowing = false
        /** The placement of the interstitial's last show, and whether a reward show waits for a load. */
        private var interstitialFrom: ADFrom? = null
        /**
         * Set by showRewardAd2 when the video was not ready. The next reward load result clears it
         * and posts RewardAdSuccessCommand with 1 on success or -1 on failure.
         */
        private var rewardShowWaiting = false

        /** Starts the ad library against the ad server; once its configuration is in, loads the full-screen ads unless the user is VIP. */
        @JvmStatic fun initAds() {
            // Without an application the library is not started and refreshAd is never called from
            // here.
            val application = app ?: return
            // The server URL comes from the system property, or the default when the property is
            // unset. The package name is passed twice, along with the device's current language
            // code.
            com.syvitia.android.ad.IGGAds.getIGGAds().init("keepsafe", application,
                System.getProperty(AD_URL_PROPERTY, DEFAULT_AD_URL), application.packageName, application.packageName,
                java.util.Locale.getDefault().language, com.syvitia.android.ad.config.ADSharedPrefConfig.BuildConfigAd.RELEASE) {
                // refreshAd is posted to the main looper, so suppression and the first loads run
                // on the main thread whatever thread the library calls back on.
                android.os.Handler(android.os.Looper.getMainLooper()).post { refreshAd() }
            }
        }

        /** Loads one unit: 100710107 interstitial, 100710113 banner/native (for the last bound screen), 100710114 rewarded. */
        @JvmStatic fun loadAd(unitId: Int) {
            // Ids other than the three constants are ignored. The banner load uses the remembered
            // activity and does nothing if there is none or it has been collected.
            when (unitId) {
                UNIT_INTERSTITIAL -> loadInterstitialAd2()
                UNIT_BANNER -> loadBannerAd2(activityRef?.get())
                UNIT_REWARD -> loadRewardAd2()
            }
        }
        /**
         * The placement is set before loading, so the success command and failure logging of this
         * load see it.
         */
        @JvmStatic fun loadAd(unitId: Int, from: ADFrom) { setCurrentFrom(from); loadAd(unitId) }
        /** Binds a screen and loads all three units. */
        @JvmStatic fun loadAd(activity: Activity) { bindActivity(activity); prepareAds() }
        /**
         * Each unit goes through canLoadAd separately, so already loaded or loading units are
         * skipped while the others still load.
         */
        @JvmStatic fun prepareAds() { loadAd(UNIT_INTERSTITIAL); loadAd(UNIT_BANNER); loadAd(UNIT_REWARD) }
        /**
         * A null activity keeps the earlier reference, as in loadBannerAd2.
         */
        @JvmStatic fun bindActivity(activity: Activity?) { if (activity != null) activityRef = WeakReference(activity) }
        /**
         * Each alias from here to loadFullScreenAd forwards unchanged to loadAd, prepareAds or
         * bindActivity. loadInterstitialFull combines bindActivity with an interstitial load.
         */
        @JvmStatic fun preloadAd(unitId: Int) = loadAd(unitId)
        @JvmStatic fun preloadAd(activity: Activity) = loadAd(activity)
        @JvmStatic fun preloadAds(activity: Activity) = loadAd(activity)
        @JvmStatic fun preload() = prepareAds()
        @JvmStatic fun preload(unitId: Int) = loadAd(unitId)
        @JvmStatic fun attach(activity: Activity) = bindActivity(activity)
        @JvmStatic fun attachActivity(activity: Activity) = bindActivity(activity)
        @JvmStatic fun enterPage(unitId: Int) = loadAd(unitId)
        @JvmStatic fun onEnter(unitId: Int) = loadAd(unitId)
        @JvmStatic fun onPageCreate(unitId: Int) = loadAd(unitId)
        @JvmStatic fun checkAdInit() = prepareAds()
        @JvmStatic fun loadNativeAd(unitId: Int) = loadAd(unitId)
        @JvmStatic fun preloadWhiteAd(unitId: Int) = loadAd(unitId)
        @JvmStatic fun preloadInterstitialAd() = loadAd(UNIT_INTERSTITIAL)
        @JvmStatic fun preloadNativeAd() = loadAd(UNIT_BANNER)
        @JvmStatic fun loadInterstitialFull(activity: Activity) { bindActivity(activity); loadAd(UNIT_INTERSTITIAL) }
        @JvmStatic fun loadFullScreenAd(unitId: Int, from: ADFrom) = loadAd(unitId, from)

        /** Ads may show at all (not suppressed for a VIP user). */
        @JvmStatic fun isEnabled(unitId: Int, from: ADFrom): Boolean = !isSuppressed() && !isAdDisabled()
        /**
         * isEnabled ignores both arguments, so the answer is the same for every unit and
         * placement.
         */
        @JvmStatic fun whiteAdEnable(unitId: Int, from: ADFrom): Boolean = isEnabled(unitId, from)
        /** Ads need the network; screens wait for the network only when this is true. */
        @JvmStatic fun isNetworkRequired(): Boolean = true
        /**
         * isNetworkRequired returns true unconditionally, so this does too.
         */
        @JvmStatic fun isRewardNeedNetwork(): Boolean = isNetworkRequired()
        /**
         * These aliases check only the loaded state, not suppression; the two-argument isAdReady
         * adds that.
         */
        @JvmStatic fun isReady(unitId: Int): Boolean = isAdReady(unitId)
        @JvmStatic fun isLoaded(unitId: Int): Boolean = isAdReady(unitId)
        @JvmStatic fun isAdLoaded(unitId: Int): Boolean = isAdReady(unitId)
        @JvmStatic fun isAdCached(unitId: Int): Boolean = isAdReady(unitId)
        @JvmStatic fun isRewardReady(unitId: Int): Boolean = isAdReady(unitId)
        @JvmStatic fun whiteAdIsLoad(unitId: Int): Boolean = isAdReady(unitId)
        /** Ready for this placement: allowed and loaded. */
        @JvmStatic fun isAdReady(unitId: Int, from: ADFrom): Boolean = isEnabled(unitId, from) && isAdReady(unitId)
        /**
         * Example: a loaded interstitial while suppressed gives false here but true from
         * isAdReady(unitId).
         */
        @JvmStatic fun canShowAd(unitId: Int, from: ADFrom): Boolean = isAdReady(unitId, from)
        /**
         * The placement is ignored. The result is true from any interstitial show until its close.
         */
        @JvmStatic fun isAdShowing(from: ADFrom): Boolean = interstitialShowing

        /** Shows the interstitial for a placement. */
        @JvmStatic fun showAd(from: ADFrom): Boolean = !isSuppressed() && showInterstitialAd2(from)
        /**
         * Only the interstitial id can show. Any other id returns false without starting a load.
         */
        @JvmStatic fun showAd(unitId: Int, from: ADFrom): Boolean = if (unitId == UNIT_INTERSTITIAL) showAd(from) else false
        @JvmStatic fun showInterstitial(from: ADFrom): Boolean = showAd(from)
        @JvmStatic fun showInterstitialAd(unitId: Int, from: ADFrom): Boolean = showAd(unitId, from)
        @JvmStatic fun whiteAdShow(from: ADFrom): Boolean = showAd(from)
        @JvmStatic fun showRewardAd(from: ADFrom): Boolean = showAd(from)
        /** Shows the banner/native unit in a container. */
        @JvmStatic fun showAd(from: ADFrom, container: ViewGroup): Boolean = !isSuppressed() && showBannerAd2(from, container)
        /**
         * Both forward to the container version of showAd, including its suppression check.
         */
        @JvmStatic fun showNativeBanner(from: ADFrom, container: ViewGroup): Boolean = showAd(from, container)
        @JvmStatic fun fillNativeAd(from: ADFrom, container: ViewGroup): Boolean = showAd(from, container)
        /** Shows the rewarded video over a container of the screen. */
        @JvmStatic fun showAd(from: ADFrom, activity: Activity, container: ViewGroup): Boolean = !isSuppressed() && showRewardAd2(from, activity, container)
        @JvmStatic fun showRewardAd(from: ADFrom, activity: Activity, container: ViewGroup): Boolean = showAd(from, activity, container)
        @JvmStatic fun showRewardVideo(from: ADFrom, activity: Activity, container: ViewGroup): Boolean = showAd(from, activity, container)
        /**
         * No ad is shown; only the server activity-start report is sent.
         */
        @JvmStatic fun showAdsBySid(unitId: Int) = reportAdActivityStart(unitId)
        /**
         * unitId is ignored. Only the placement is recorded, and a null placement is impossible
         * here.
         */
        @JvmStatic fun bindPlace(unitId: Int, from: ADFrom) = setCurrentFrom(from)

        /** A screen is done with a unit: its banner view is destroyed. */
        @JvmStatic fun releaseAd(unitId: Int) {
            // Only the banner unit holds views to release. Both the current and the parked view
            // are destroyed and cleared, so neither is destroyed again by a later load or release.
            // For any other id nothing happens.
            if (unitId == UNIT_BANNER) {
                getBannerAd()?.destroyBanner()
                setBannerAd(null)
                replacedBanner?.destroyBanner()
                replacedBanner = null
            }
        }
        /**
         * Every alias down to whiteAdCancel ignores the placement and forwards to
         * releaseAd(unitId).
         */
        @JvmStatic fun releaseAd(unitId: Int, from: ADFrom) = releaseAd(unitId)
        @JvmStatic fun release(unitId: Int, from: ADFrom) = releaseAd(unitId)
        @JvmStatic fun destroyAd(unitId: Int) = releaseAd(unitId)
        @JvmStatic fun destroyAd(unitId: Int, from: ADFrom) = releaseAd(unitId)
        @JvmStatic fun destroyPlaceAd(unitId: Int, from: ADFrom) = releaseAd(unitId)
        @JvmStatic fun destroyInterstitialAd(unitId: Int, from: ADFrom) = releaseAd(unitId)
        @JvmStatic fun closeAd(unitId: Int, from: ADFrom) = releaseAd(unitId)
        @JvmStatic fun hideAd(unitId: Int) = releaseAd(unitId)
        @JvmStatic fun hideAd(unitId: Int, from: ADFrom) = releaseAd(unitId)
        @JvmStatic fun releasePage(unitId: Int) = releaseAd(unitId)
        @JvmStatic fun onPageDestroy(unitId: Int) = releaseAd(unitId)
        @JvmStatic fun onExit(unitId: Int) = releaseAd(unitId)
        @JvmStatic fun whiteAdCancel(unitId: Int, from: ADFrom) = releaseAd(unitId)
        /** Drops every loaded ad, so the next load starts afresh. */
        @JvmStatic fun clearAdCache() {
            // Banner views, reloadCounts and the reload timer are left untouched.
            listOf(UNIT_INTERSTITIAL, UNIT_BANNER, UNIT_REWARD).forEach { AdUtils.getInstance().clearCacheByUnitid(it) }
        }
        /** Replaces the banner: the shown one is destroyed and a new one loaded. */
        @JvmStatic fun resetBannerAd() = destroyAds(UNIT_BANNER)

        /**
         * These aliases forward to reportAdShow, which returns whether the unit is loaded. The
         * three after them forward to reportAdError.
         */
        @JvmStatic fun reportAdTrigger(unitId: Int, from: ADFrom) = reportAdShow(unitId, from)
        @JvmStatic fun reportShouldShow(unitId: Int, from: ADFrom) = reportAdShow(unitId, from)
        @JvmStatic fun onShowAttempt(unitId: Int, from: ADFrom) = reportAdShow(unitId, from)
        @JvmStatic fun reportAdNotShown(unitId: Int, from: ADFrom) = reportAdError(unitId, from)
        @JvmStatic fun reportNotShow(unitId: Int, from: ADFrom) = reportAdError(unitId, from)
        @JvmStatic fun onShowSkipped(unitId: Int, from: ADFrom) = reportAdError(unitId, from)
        @JvmStatic fun reportAdShown(unitId: Int) {
            // Only suppression is checked. The placement check events of reportAdShow are not
            // sent.
            if (!isSuppressed()) app?.let { ServerApi.adShowReport(it, unitId) }
        }
        /**
         * The same handler object every load uses is exposed, so loads started elsewhere report
         * through these same handlers.
         */
        @JvmStatic fun getCallback(): IGoogleAdmob = callback
        /**
         * Returns the pending or last reload timer. Disposing it cancels a scheduled reload.
         */
        @JvmStatic fun getReloadTimer(): Disposable? = reloadTimer

        /**
         * Check if ads are disabled
         */
        private fun isAdDisabled(): Boolean {
            // Always false, so suppression is the only switch that turns ads off.
            return false
        }
    }
}

/**
 * Asks the server for the user's VIP level (user_level, 0 = none) and applies it: the saved user,
 * the VIP-only auto junk and auto safe switches and their bus commands, and ad suppression.
 */
fun refreshVipStatus() {
    // The request runs on the io scheduler and the result is applied on the main thread. Errors
    // are only logged.
    com.cylerix.android.keepsafe.data.DataManager.getInstance().userLevel
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ model ->
            val level = model?.data ?: return@subscribe
            // A non-zero code, or a missing data field, leaves the saved user, the switches and
            // suppression unchanged.
            if (model.code != 0) return@subscribe
            val sp = com.skyunion.android.base.utils.SPHelper.getInstance()
            // Without a saved user nothing is applied, including suppression.
            val user = sp.getObject(com.skyunion.android.base.common.UserHelper.USER_KEY,
                com.skyunion.android.base.common.UserModel::class.java) ?: return@subscribe
            user.user_level = level.user_level
            user.expireTime = level.expire_time
            sp.putObject(com.skyunion.android.base.common.UserHelper.USER_KEY, user)
            // Example: user_level 2 gives isVip true, both switches on and ads suppressed;
            // user_level 0 turns both off and lifts suppression.
            val isVip = user.user_level != 0
            sp.putBoolean("auto_junk_file", isVip)
            sp.putBoolean("auto_safe", isVip)
            RxBus.getInstance().post(com.cylerix.android.keepsafe.data.AutoJunkFileCommand(isVip))
            RxBus.getInstance().post(com.cylerix.android.keepsafe.data.AutoSafeCommand(isVip))
            // Lifting suppression here does not load any ads; refreshAd does that.
            AdManager.setSuppressed(isVip)
        }, { e -> L.error("refreshVipStatus error: " + e.message) })
}

/** Applies the saved VIP state to ads and, for a non-VIP user, loads the full-screen ads again. */
fun refreshAd() {
    // The VIP state is read from what is already saved; no server request is made.
    val isVip = com.skyunion.android.base.common.UserHelper.isVip()
    AdManager.setSuppressed(isVip)
    // Only the interstitial and rewarded units load here. The banner waits for a screen to load it
    // with an activity.
    if (!isVip) {
        AdManager.loadInterstitialAd2()
        AdManager.loadRewardAd2()
    }
}
