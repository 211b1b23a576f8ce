/*
 * Runs a device security scan inside a LinearLayout and hands the sorted findings to an
 * OnScanCallBack. startScan stores the callback and calls scanApps, which checks installed
 * non-system APK files with ScanEngine on an IO thread. That pass uses a whitelist, a blacklist
 * and a database cache of clean results, and it moves progress on the main thread up to 90%. When
 * that stream completes, a percent animation fills 90–100% while a chain of postDelayed checks
 * runs one after another: auto-start, root, USB debugging, clipboard, non-store apps, then
 * background pop-ups. Each finding goes through addSecurity into one of three lists, the error
 * counters drive the three stage badges, and the last check calls the callback and then dismiss.
 */
package com.cylerix.android.keepsafe.ui.security

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.SecurityScan
import com.cylerix.android.keepsafe.data.net.model.Config
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.util.AchievementHelper
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.cylerix.android.keepsafe.util.DateUtil
import com.cylerix.android.keepsafe.util.RemoteConfigUtils
import com.cylerix.android.keepsafe.util.RootUtil
import com.cylerix.android.keepsafe.util.VirusWhiteAndBlackUtils
import com.cylerix.android.keepsafe.util.hasBackgroundPopupPermission
import com.syvitia.android.antivirus.ScanEngine
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.ClipBoardUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper

import java.io.File

import kotlin.jvm.JvmOverloads

import kotlinx.android.synthetic.main.layout_security_scan3.view.*

import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SecurityScanView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Inflates the layout, starts the ripple and shield animations, and creates the ScanEngine
     * with the app cache directory as its working folder. While the FIRST_SecurityScanView flag is
     * still true (it is cleared when a scan completes), the tv_first hint fades in over 500 ms
     * after a 3 s delay. The runnable and animator are kept in fields so dismiss and detach can
     * cancel them.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_security_scan3, this)
        setupRipple()
        temp = File(context.cacheDir.getAbsolutePath())
        scanEngine = ScanEngine()
        scanEngine?.init(context, temp)
        scanEngine?.setEnabled(true)
        if (SPHelper.getInstance().getBoolean("FIRST_SecurityScanView", true)) {
            val runnable = Runnable {
                val animator = ObjectAnimator.ofFloat(tv_first, ALPHA, 0f, 1f)
                animator.duration = 500
                animator.interpolator = LinearInterpolator()
                firstAnimator = animator
                firstAnimator?.start()
            }
            firstRunnable = runnable
            tv_first.postDelayed(runnable, 3000L)
        }
        if (RemoteConfigUtils.isVirusThreatTextEnabled()) {
            txv_1.setText(R.string.safety_txt_virusthreat)
        }
    }

    /**
     * Drops the reference as well as releasing, so later scanEngine?. calls do nothing instead of
     * reaching a released engine.
     */
    fun releaseScanEngine() {
        scanEngine?.release()
        scanEngine = null
    }

    /**
     * 应用显示动画，从中心点放大
     */
    fun playRevealAnimation(hide : View, show : View) {
        //应用一个缩放的动画，逐渐显示
        val scaleXAnimator = ObjectAnimator.ofFloat(show, "scaleX", 0f, 1f)
        val scaleYAnimator = ObjectAnimator.ofFloat(show, "scaleY", 0f, 1f)

        // Scales the shown view from 0 to 1 on both axes together over 800 ms with a bounce, so a
        // badge or check mark pops out from its centre. The view passed as hide is not animated
        // here; callers set it GONE themselves.
        val animSetXY = AnimatorSet()
        animSetXY.interpolator = (BounceInterpolator())
        animSetXY.playTogether(scaleXAnimator, scaleYAnimator)
        animSetXY.duration = 800
        animSetXY.start()
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun setupRipple() {
        img_ripple.setStyle(Paint.Style.FILL)
        img_ripple.startRipple()
        shield_scan_view.startScanAnimation()
    }

    /**
     * Working directory handed to ScanEngine.init; set in initView to the app cache directory.
     */
    var temp: File? = null
    var scanEngine: ScanEngine? = null
    private var firstAnimator: ObjectAnimator? = null
    private var pulseAnimator: ObjectAnimator? = null
    private var firstRunnable: Runnable? = null
    /**
     * Kept so onDetachedFromWindow can unsubscribe, which ends the scan loop at its next
     * isUnsubscribed check.
     */
    private var scanSubscription: Subscription? = null

    /**
     * Runs percentAnimator from 90 to 100 over shortDelay * 8 = 3200 ms, linear and without
     * repeat. It finishes stage 1 on the first value in 91..96 and stage 2 on the first value in
     * 97..100. The isOne and isTwo flags make each stage switch happen once, even though several
     * frames fall in each range.
     */
    fun startPercentAnimator() {
        var isOne = false
        var isTwo = false
        percentAnimator.repeatCount = 0
        percentAnimator.interpolator = LinearInterpolator()
        percentAnimator.duration = shortDelay * 8
        percentAnimator.start()
        percentAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Int
            // A finished stage swaps its spinner for either the error count or a check mark, and
            // starts the next stage's spinner. Stage 3 is finished later, by checkBackgroundPopup.
            if (animatedValue > 90) {
                if (animatedValue in 91..96) {
                    if (!isOne) {
                        smallRoundAnimator1?.cancel()
                        imageView1.visibility = View.GONE
                        if (error1 > 0) {
                            txv_count_1.visibility = View.VISIBLE
                            txv_count_1.text = error1.toString()
                            playRevealAnimation(imageView1, txv_count_1)
                        } else {
                            //动画
                            imageView11.visibility = View.VISIBLE
                            playRevealAnimation(imageView1, imageView11)
                        }
                        imageView2.setImageResource(R.drawable.icon_inexamination)
                        smallRoundAnimator2 = createRotateAnimator(imageView2)
                        smallRoundAnimator2?.start()
                    }
                    isOne = true
                } else {
                    if (!isTwo) {
                        smallRoundAnimator2?.cancel()
                        imageView2.visibility = View.GONE
                        if (error2 > 0) {
                            txv_count_2.visibility = View.VISIBLE
                            txv_count_2.text = error2.toString()
                            playRevealAnimation(imageView2, txv_count_2)
                        } else {
                            //动画
                            imageView22.visibility = View.VISIBLE
                            playRevealAnimation(imageView2, imageView22)
                        }
                        imageView3.setImageResource(R.drawable.icon_inexamination)
                        smallRoundAnimator3 = createRotateAnimator(imageView3)
                        smallRoundAnimator3?.start()
                    }
                    isTwo = true
                }
            }
            txv_percentage.text = "${it.animatedValue}%"
            // Offsets 1..8 above 90 choose antivirus01..08; 90, 99 and 100 fall to antivirus09.
            // For example, a value of 93 gives offset 3 and antivirus03.
            val stringId = when (animatedValue - 90) {
                1 -> R.string.safety_txt_antivirus01
                2 -> R.string.safety_txt_antivirus02
                3 -> R.string.safety_txt_antivirus03
                4 -> R.string.safety_txt_antivirus04
                5 -> R.string.safety_txt_antivirus05
                6 -> R.string.safety_txt_antivirus06
                7 -> R.string.safety_txt_antivirus07
                8 -> R.string.safety_txt_antivirus08
                else -> R.string.safety_txt_antivirus09
            }
            txv_path.text = context.getString(stringId)
        }
    }

    /**
     * The callback must be set before scanApps, because the check chain started from its
     * completion reads it at the end.
     */
    fun startScan(onScanCallBack: OnScanCallBack) {
        scanCallBack = onScanCallBack
        scanApps()
    }

    var smallRoundAnimator1: ObjectAnimator? = null
    var smallRoundAnimator2: ObjectAnimator? = null
    var smallRoundAnimator3: ObjectAnimator? = null

    /**
     * Badge counters per stage. error1 counts the virus result, error2 counts auto-start, root and
     * USB findings, and error3 counts clipboard, non-store app and background pop-up findings.
     * Ignored findings are not counted.
     */
    var error1 = 0
    var error2 = 0
    var error3 = 0
    /**
     * scanCount is the number of files after trimming. hasScan starts at 1 because onNext uses it
     * both as the 1-based count of results received and, minus one, as the index into the file
     * list.
     */
    var scanCount = 0
    var hasScan = 1

    /**
     * One full turn every 3 s, repeating until cancelled; the stage code cancels it when the stage
     * ends.
     */
    fun createRotateAnimator(view: View): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.duration = 3000
        animator.interpolator = LinearInterpolator()
        return animator
    }

    /**
     * Starts the stage 1 spinner, gathers the APK path of each non-system app, trims the list to
     * the configured limit and emits one result per checked file. A non-null result is a flagged
     * AppInfo; null means clean, cached or whitelisted.
     */
    fun scanApps() {
        imageView1.setImageResource(R.drawable.icon_inexamination)
        smallRoundAnimator1 = createRotateAnimator(imageView1)
        smallRoundAnimator1?.start()
        val virusList = ArrayList<AppInfo>()
        val allApp = AppInstallReceiver.getNonSystemApps()
        val flist = ArrayList<File>()
        // A package that cannot be resolved is skipped and the loop goes on with the rest.
        for (app in allApp) {
            try {
                flist.add(File(context.packageManager.getApplicationInfo(app.getPackageName(), 0).sourceDir))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Walks from the end and removes every index at or above virus_scanning_app_limit, keeping
        // the first limit files. With 50 files and a limit of 30, indices 49..30 go and 30 remain.
        // A limit that fails to parse throws before anything is removed, so the list stays whole.
        val config = SPHelper.getInstance().getObject("config", Config::class.java)
        try {
            config?.apply {
                for (i in flist.size - 1 downTo 0) {
                    if (i < Integer.parseInt(config.virus_scanning_app_limit)) {
                        break
                    }
                    flist.removeAt(i)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        scanCount = flist.size
        println("需要扫描${flist.size}个app")
        val startTime = System.currentTimeMillis()
        scanSubscription = Observable.create(object : Observable.OnSubscribe<AppInfo?> {
            override fun call(subscriber: Subscriber<in AppInfo?>) {
                for (f in flist) {
                    if (subscriber.isUnsubscribed) return
                    if (f.exists()) {
                        // Takes the part of the parent directory before the first dash, then its
                        // last path segment. For example, /data/app/com.example.app-1 gives
                        // com.example.app. A result of three characters or fewer falls back to the
                        // file name before its first dash.
                        val packageName = f.parent.split("-")[0]
                        var fileName = File(packageName).name
                        if (fileName.length <= 3) {
                            fileName = f.name.split("-")[0]
                        }

                        // Whitelisted apps count as clean without scanning; the 20 ms sleep spaces
                        // the progress updates.
                        if (VirusWhiteAndBlackUtils.isInWhiteList(fileName)) {
                            Thread.sleep(20)
                            subscriber.onNext(null)
                            continue
                        }
                        val appInstall = AppInstallReceiver.getAppInfo(fileName)
                        // Blacklisted apps are flagged without scanning. When no AppInfo is found
                        // for the name, nothing is emitted for this file.
                        if (VirusWhiteAndBlackUtils.isInBlackList(fileName)) {
                            if (appInstall != null) {
                                appInstall!!.setVirusName("suspicious app")
                                Thread.sleep(20)
                                subscriber.onNext(appInstall)
                            }
                            continue
                        }

                        // The cache key is the name together with the file's last-modified time.
                        // An APK that has been updated gets a new time, so it is scanned again.
                        if (securityHelper.query(fileName, f.lastModified().toString()) != null) {//已经扫过
                            L.log("=====扫过了", fileName.toString())
                            Thread.sleep(20)
                            subscriber.onNext(null)
                        } else {
                            val t = System.currentTimeMillis()
                            val state: Int? = scanEngine?.scan(f)
                            println("==================$fileName :${(System.currentTimeMillis() - t)}")
                            // A positive state means a detection. A missing virus name is reported
                            // as a suspicious app. A null AppInfo emits nothing for this file.
                            if (state!! > 0) {//是个病毒
                                try {
                                    val str = scanEngine?.getVirusName(state)
                                    if (str == null) {
                                        if (appInstall != null) {
                                            appInstall!!.setVirusName("suspicious app")
                                            subscriber.onNext(appInstall)
                                        }
                                    } else { //病毒名称
                                        if (appInstall != null) {
                                            appInstall!!.setVirusName(str)
                                            subscriber.onNext(appInstall)
                                        }
                                    }
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                            } else { //没有病毒
                                L.log("=====添加了", fileName.toString())
                                // Only clean results are cached; flagged apps are scanned again on
                                // every run.
                                securityHelper.insertScanApp(SecurityScan(fileName, fileName, f.lastModified().toString()))
                                Thread.sleep(20)
                                subscriber.onNext(null)
                            }
                        }
                    }
                }
                L.log("=====")
                subscriber.onCompleted()
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //后续的回调放在UI线程
                .subscribe(object : Observer<AppInfo?> {
                    // virusList here is the local list of flagged AppInfo from scanApps, not the
                    // Security field of the same name. A non-empty list raises error1 at most
                    // once, unless VIRUS_ignore_time is set.
                    override fun onCompleted() {
                        L.log("=======onCompleted")
                        //病毒
                        val virusFlag = virusList.size > 0
                        var isIgonre = false
                        if (virusFlag) {
                            UpEventUtil.reportEvent("Safety_ Mainpage_Virus_Show")
                            Constants.virusApps = virusList
                            isIgonre = hasIgnoreTime(SPHelper.getInstance().getLong("VIRUS_ignore_time", 0L))
                            if (!isIgonre) error1++
                        }
                        // Type 10001 carries the flagged apps; checkBackgroundPopup later reads
                        // this entry back out of passList.
                        addSecurity(Security(10001, 5, virusList), isIgonre, virusFlag)
                        // 第一次打开扫描
                        if (SPHelper.getInstance().getBoolean("FIRST_SecurityScanView", true)) {
                            val currentTime = System.currentTimeMillis()
                            UpEventUtil.logTimeConsuming(currentTime - startTime)
                            SPHelper.getInstance().putBoolean("FIRST_SecurityScanView", false)
                            println("==================${(currentTime - startTime)}")
                        }
                        // Starts the 90–100% animation and the first check at the same time. Each
                        // check runs shortDelay (400 ms) after the previous one, and
                        // postClipboardCheck adds one more step, so onScanFinished fires 2400 ms
                        // after this point and dismiss runs 600 ms later, at 3000 ms. dismiss
                        // cancels the 3200 ms percent animation at whatever point it has reached.
                        startPercentAnimator()
                        checkAutoStart()
                        scanEngine?.release()
                    }

                    // Only logs; the follow-up checks and onScanFinished are started from
                    // onCompleted alone.
                    override fun onError(e: Throwable) {
                        L.log("=======onError")
                        e.printStackTrace()
                    }

                    override fun onNext(appInfo: AppInfo?) {
                        try {
                            // Shows the path at the current count; the try covers an index past
                            // the end of flist.
                            txv_path.text = flist.get(hasScan - 1).absolutePath
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Maps file progress onto 0–90%. With scanCount 40 and hasScan 10 this
                        // shows 22%.
                        txv_percentage.text = "${(hasScan.toFloat() / scanCount * 90).toInt()}%"
                        hasScan++
                        if (appInfo != null) {
                            virusList.add(appInfo)
                        }
                    }
                })
    }

    private var scanCallBack: OnScanCallBack? = null

    /**
     * Ignored findings go to virusList with labelType 2. Findings with a problem go to passList
     * with labelType 0, and the size of passList is saved as security_count. All other findings go
     * to riskList with labelType 1.
     */
    private fun addSecurity(security: Security, isIgnore: Boolean, hasProblem: Boolean) {
        if (isIgnore) {
            security.labelType = 2
            virusList.add(security)
        } else if (hasProblem) {
            security.labelType = 0
            passList.add(security)
            SPHelper.getInstance().putInt("security_count", passList.size)
        } else {
            security.labelType = 1
            riskList.add(security)
        }
    }

    /**
     * Any stored time above zero counts as ignored; the default of 0 means the finding was never
     * ignored.
     */
    private fun hasIgnoreTime(ignoreTime: Long): Boolean {
        return ignoreTime > 0
    }

    private fun postClipboardCheck() {
        postDelayed({
            checkClipboard()
        }, shortDelay)
    }

    /**
     * A problem exists only when the helper reports that auto-start permission is needed and the
     * user has not allowed it. Then root checking is queued.
     */
    private fun checkAutoStart() {
        postDelayed({
            val isAllowed = SPHelper.getInstance().getBoolean("background_auto_start_is_allowed", false)
            var isIgnore = false
            val hasProblem = CleanPermissionHelper.needAutoStartPermission() && !isAllowed
            if (hasProblem) {
                isIgnore = hasIgnoreTime(SPHelper.getInstance().getLong("time_ignore_time", 0L))
                if (!isIgnore) {
                    UpEventUtil.reportEventWithContext("Safety_Mainpage_RTprotect_Show", context)
                    error2++
                }
            }
            // Root and USB debugging follow the same pattern: detect, skip counting and reporting
            // when the matching ignore time is set, add the entry, then queue the next check.
            addSecurity(Security(-1, 1), isIgnore, hasProblem)
            checkRoot()
        }, shortDelay)
    }

    private fun checkRoot() {
        postDelayed({
            val isRoot = RootUtil.isRooted()
            var isIgnore = false
            if (isRoot) {
                isIgnore = hasIgnoreTime(SPHelper.getInstance().getLong("root_ignore_time", 0L))
                if (!isIgnore) {
                    UpEventUtil.reportEventWithContext("Safety_Mainpage_Rootprotect_Show", context)
                    error2++
                }
            }
            addSecurity(Security(0, 2), isIgnore, isRoot)
            checkUsbDebug()
        }, shortDelay)
    }

    private fun checkUsbDebug() {
        postDelayed({
            val isUsbEnable = DeviceUtils.isAdbEnabled()
            var isIgnore = false
            if (isUsbEnable) {
                isIgnore = hasIgnoreTime(SPHelper.getInstance().getLong("adb_ignore_time", 0L))
                if (!isIgnore) {
                    UpEventUtil.reportEventWithContext("Safety_Mainpage_USBprotect_Show", context)
                    error2++
                }
            }
            addSecurity(Security(1, 3), isIgnore, isUsbEnable)
            postClipboardCheck()
        }, shortDelay)
    }

    /**
     * A non-empty clipboard is a problem and has no ignore option, so it is always added with
     * isIgnore false.
     */
    private fun checkClipboard() {
        postDelayed({
            val copy = TextUtils.isEmpty(ClipBoardUtil.getText(context))
            if (!copy) {
                error3++
                UpEventUtil.reportEventWithContext("Safety_ Mainpage_Clipboard_Show", context)
            }
            addSecurity(Security(11, 6), false, !copy)
            // Apps installed from outside the store (type 10): a problem while any is installed,
            // its repair opens their list.
            val nonStoreApps = AppInstallReceiver.getNonStoreApps()
            // The ignore time is consulted only when non-store apps exist. With an empty list the
            // entry is added as having no problem.
            val isAppIgnore = nonStoreApps.isNotEmpty() && hasIgnoreTime(SPHelper.getInstance().getLong("APP_IGNORE_TIME", 0L))
            if (nonStoreApps.isNotEmpty() && !isAppIgnore) error3++
            addSecurity(Security(10, 5, nonStoreApps), isAppIgnore, nonStoreApps.isNotEmpty())
            checkBackgroundPopup()
        }, shortDelay)
    }

    private fun checkBackgroundPopup() {
        postDelayed({
            // The pop-up check runs only from the second install day on. It counts as a problem
            // only when pop-ups or background starts are restricted and the permission is missing.
            // The stage 3 badge is finished here whether or not the check ran.
            if (DateUtil.getInstallDays() >= 2) {
                val isIgnore = hasIgnoreTime(SPHelper.getInstance().getLong("BACKGROUND_ignore_time", 0L))
                var isPopUp = false
                if ((DeviceUtils.isBackgroundPopupRestricted() || DeviceUtils.isBackgroundStartRestricted())
                        && !hasBackgroundPopupPermission(context)
                ) {
                    //没有权限时 才添加
                    isPopUp = true
                    if (!isIgnore) {
                        error3++
                        UpEventUtil.reportEventWithContext("Safety_Mainpage_backgroundpopup_Show", context)
                    }
                }
                addSecurity(Security(10003, 4), isIgnore, isPopUp)
            }
            smallRoundAnimator3?.cancel()
            imageView3.visibility = View.GONE
            if (error3 > 0) {
                //动画
                txv_count_3.visibility = View.VISIBLE
                txv_count_3.text = error3.toString()
                playRevealAnimation(imageView2, txv_count_3)
            } else { //无风险
                //动画
                imageView33.setVisibility(View.VISIBLE)
                playRevealAnimation(imageView2, imageView33)
            }

            // Sorting by type orders the entries of passList before they are handed to the
            // callback.
            passList.sortBy { it.type }
            val virusApps = ArrayList<AppInfo?>()
            for (security in passList) {
                if (security.type == 10001) {
                    val list = security.list
                    if (list != null) {
                        virusApps.addAll(list)
                    }
                }
            }
            // Collects the non-system apps that are not in the virus entry (type 10001) of
            // passList. They are added as type 10004 together with entry 10005; both pass isIgnore
            // false and hasProblem false, so they land in riskList.
            val listAll = ArrayList<AppInfo>()
            val listN = AppInstallReceiver.getNonSystemApps()
            for (appInfo in listN) {
                if (!virusApps.contains(appInfo)) {
                    listAll.add(appInfo)
                }
            }
            addSecurity(Security(10004, 5, listAll), false, false)
            addSecurity(Security(10005, 5), false, false)
            // Hands all three lists to the callback, then hides the view longDelay later.
            scanCallBack?.onScanFinished(passList, riskList, virusList)
            postDelayed({
                dismiss()
            }, longDelay)
        }, shortDelay)
    }

    private val passList = mutableListOf<Security>()
    private val riskList = mutableListOf<Security>()
    private val virusList = mutableListOf<Security>()
    private val securityHelper by lazy { SecurityScanDaoHelper() }
    private var attached = false

    /**
     * attached gates dismiss, which hides the view and reports only while it is in a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    /**
     * Cancels the hint and percent animations and clears every pending callback and message on the
     * handler tv_first reports, which includes the delayed hint runnable. It also unsubscribes the
     * scan so the IO loop stops at its next check.
     */
    override fun onDetachedFromWindow() {
        firstAnimator?.cancel()
        percentAnimator?.cancel()
        tv_first?.handler?.removeCallbacksAndMessages(null)
        scanSubscription?.unsubscribe()
        super.onDetachedFromWindow()
        attached = false
        releaseAnimators()
    }

    private var eventSent = false

    /**
     * Animators and the hint runnable are cancelled on every call. The show event, the hiding and
     * the use-count increment happen once, and only while attached.
     */
    fun dismiss() {
        percentAnimator?.cancel()
        firstRunnable?.let { tv_first?.removeCallbacks(it) }
        firstAnimator?.cancel()
        if (eventSent) return
        if (!attached) return

        eventSent = true
        UpEventUtil.reportEventWithContext("Safety_Mainpage_Show", context)
        visibility = View.GONE
        AchievementHelper.addUseTimes()
    }

    /**
     * The int range 90..100 matches the share of the bar left after file scanning, which stops at
     * 90%.
     */
    private val percentAnimator: ValueAnimator = ValueAnimator.ofInt(90, 100)

    private fun releaseAnimators() {
        pulseAnimator?.cancel()
        smallRoundAnimator1?.cancel()
        smallRoundAnimator2?.cancel()
        smallRoundAnimator3?.cancel()
        img_ripple.stopRipple()
        shield_scan_view.stopScanAnimation()
    }

    /**
     * Placed after all property declarations so their initializers, such as the null defaults, the
     * lists and percentAnimator, run first and do not overwrite what initView sets.
     */
    init {
        initView()
    }

    /**
     * Receives the three lists filled by addSecurity once every check has run; passList is sorted
     * by type first.
     */
    interface OnScanCallBack {
        fun onScanFinished(passList: MutableList<Security>, riskList: MutableList<Security>, virusList: MutableList<Security>)
    }

    companion object {
        /**
         * shortDelay spaces each step of the check chain; longDelay is the wait between the
         * callback and dismiss, and other code can read it through getLongDelay.
         */
        private var shortDelay = 400L
        private var longDelay = 600L
        fun getLongDelay(): Long {
            return longDelay
        }
    }
}
