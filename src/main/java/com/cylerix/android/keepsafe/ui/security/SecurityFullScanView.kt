/*
 * Runs a full device security scan inside a custom layout and shows animated progress while it
 * runs. Installed non-system app packages are scanned in an RxJava pipeline on an IO thread, and
 * the results are delivered to the main thread. Files under external storage are walked by one
 * coroutine into a blocking queue, and a second coroutine drains that queue and scans each path.
 * Both paths update shared counters through synchronized methods, add to a synchronized risk list
 * and set their own completion flag. The final bookkeeping in finishIfDone runs once, after both
 * flags are set.
 */
package com.cylerix.android.keepsafe.ui.security

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Environment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.SecurityScan
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.service.RiskFile
import com.cylerix.android.keepsafe.util.VirusWhiteAndBlackUtils
import com.syvitia.android.antivirus.ScanEngine
import com.syvitia.common.DisplayUtil
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper

import java.io.File
import java.util.concurrent.LinkedBlockingQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SecurityFullScanView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var attached = false
    private var animator: ObjectAnimator? = null
    private var scanCallBack: OnScanCallBack? = null
    /**
     * Cache directory handed to the engine's init.
     */
    var temp: File? = null
    var scanEngine: ScanEngine? = null
    @Volatile
    var animateComplete = false
    private var scanAnimator: ObjectAnimator? = null
    private var rotationAnimator: AnimatorSet? = null
    /**
     * Scan-line travel in pixels, derived from 230dp.
     */
    private var scanTravel = 0
    @Volatile
    var scanCount = 0
    @Volatile
    var error = 0
    /**
     * A 1-based position into the app file list. After k app items are delivered it equals k + 1.
     */
    var hasScan: Int = 1
    var scan: String = ""

    /**
     * 文件扫描结束标记
     */
    @Volatile
    var scanFileCountedCompleter = false
    /**
     * Set by the drain loop when the queue is empty after the walk ends, or by cancelScan.
     */
    var scanFileCompleter = false
    @Volatile
    var scanApkCompleter = false
    /**
     * Guarded by markFinished so the finish work runs at most once.
     */
    private var finished = false

    /**
     * 队列，先进先出
     */
    private val pendingPaths = java.util.concurrent.LinkedBlockingQueue<String>()
    var job : Job? = null

    private val securityHelper: SecurityScanDaoHelper by lazy {
        SecurityScanDaoHelper()
    }
    /**
     * 扫出的风险文件 (apps are added on the main thread, files on the scan coroutine)
     */
    private val riskFiles = java.util.Collections.synchronizedList(mutableListOf<RiskFile>())

    @Volatile
    var canContinue = true

    init {
        initView()
    }

    /**
     * Runs from init, so the layout, the engine and the animations are all ready before startScan
     * is called.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(com.ikeepapps.android.novasecurity.R.layout.layout_security_full_scan, this)
        val cacheDir: File = context.cacheDir
        val rootPath: String = cacheDir.absolutePath

        temp = File(rootPath)

        scanEngine = ScanEngine()
        scanEngine?.init(context, temp)
        scanEngine?.setEnabled(true)


        // Must follow the inflate, because the animators look up views from the inflated layout.
        startScanAnimation()
        // Prefix for the scanned-count text in refreshCounts.
        scan = context.getString(com.android.skyunion.bonus.R.string.discscan_txt_scanned)
    }


    /**
     * Pulses the image's scale 0.9 → 1.0 → 0.9 every 1300 ms while it turns a full circle every
     * 2500 ms. The set is stored so the attach and detach handlers can restart or cancel it.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun startRotationAnimation() {



        val animatorIv1 = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.img_rotation),
            "scaleX",
            0.9f, 1.0f, 0.9f
        )

        val animatorIv2 = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.img_rotation),
            "scaleY",
            0.9f, 1.0f, 0.9f
        )

        val animatorIv3 = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.img_rotation),
            "rotation",
            0f, 360f
        )
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorIv1, animatorIv2, animatorIv3)
        animatorIv1.repeatCount = ValueAnimator.INFINITE
        animatorIv1.duration = 1300
        animatorIv2.repeatCount = ValueAnimator.INFINITE
        animatorIv2.duration = 1300

        animatorIv3.repeatCount = ValueAnimator.INFINITE
        animatorIv3.interpolator = AccelerateInterpolator()
        animatorIv3.duration = 2500
        // An AnimatorSet interpolator is applied to every child animation, so this linear
        // interpolator also replaces the one set on the rotation above.
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
        rotationAnimator = animatorSet
    }


    /**
     * Starts three concurrent tasks. The app file list is built on the calling thread, and the
     * drain loop polls, so it may start before the walker has queued anything.
     */
    fun startScan() {
        scanApps()
        getFiles()
        startFileScan()
    }

    /**
     * Afterwards scanEngine is null. finishIfDone calls this once, at the end.
     */
    fun releaseEngine() {
        scanEngine?.release()
        scanEngine = null
    }


    fun setScanCallBack(scanCallBack: OnScanCallBack?) {
        this.scanCallBack = scanCallBack
    }

    /**
     * Moves the scan line linearly from 10dp down to 230dp and back every 3000 ms, forever. At a
     * density of 3 that is 30px → 690px → 30px.
     */
    private fun startScanAnimation() {
        scanTravel = DisplayUtil.dp2px(230f)
        val fromTop = DisplayUtil.dp2px(10f).toFloat()
        scanAnimator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_scanning),
            "translationY",
            fromTop,
            scanTravel.toFloat(),
            fromTop
        )
        scanAnimator?.interpolator = LinearInterpolator()
        scanAnimator?.repeatCount = ValueAnimator.INFINITE
        scanAnimator?.duration = 3000
        scanAnimator?.start()

        startRotationAnimation()
    }


    /**
     * Every branch of the emitter except the exception path at getVirusName emits exactly one item
     * per APK file. Clean and skipped files emit null. onNext depends on that one-per-file order
     * to index appFiles.
     */
    fun scanApps() {
        val apps = AppInstallReceiver.getNonSystemApps()
        var appFiles = mutableListOf<File>()
        // A lookup failure skips only that app. The remaining apps are still collected.
        for (appInfo: AppInfo in apps) {
            try {
                val pInfo: ApplicationInfo = context.packageManager.getApplicationInfo(appInfo.packageName,0)
                appFiles.add(File(pInfo.sourceDir))
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        Observable.create<AppInfo> { subscribe ->
            var appInfo: AppInfo?
            for (file in appFiles) {
                if(!file.exists()) { subscribe.onNext(null); continue }
                var packageName: String
                val parent = file.parent
                // The package name comes from the parent path cut at the first '-'. For example,
                // "/data/app/com.example.app-1" gives "com.example.app". If that last segment has
                // 3 chars or fewer, as with "/data/app", the file name cut at its first '-' is
                // used instead.
                if (parent.split("-")[0].let { File(it).name }.length <= 3) {
                    packageName = file.name.split("-")[0]
                } else {
                    packageName = File(parent.split("-")[0]).name
                }
                val isWhite = VirusWhiteAndBlackUtils.isInWhiteList(packageName)
                if (isWhite) {
                    Thread.sleep(20)
                    subscribe.onNext(null)
                    continue
                }
                appInfo = AppInstallReceiver.getAppInfo(packageName)

                // Blacklisted apps are reported without an engine scan. If getAppInfo returned
                // null, a null item is emitted.
                if (VirusWhiteAndBlackUtils.isInBlackList(packageName)) {
                    appInfo?.let {
                        it.virusName = "suspicious app"
                        Thread.sleep(20)
                        subscribe.onNext(it)
                    } ?: subscribe.onNext(null)
                    continue
                }

                // Results are cached under the package plus the APK's last-modified time. An app
                // is rescanned only after its APK file changes, and clean results are stored under
                // the same key below.
                val dataTime = file.lastModified().toString()
                val secApp = securityHelper.query(packageName, dataTime)
                if (secApp != null) {
                    Thread.sleep(20)
                    subscribe.onNext(null)
                    continue
                }
                // A positive return code means a detection, and the virus name is looked up by
                // that code.
                val rv: Int? = scanEngine?.scan(file)
                if (rv!! > 0) {
                    //有病毒
                    try {
                        val virusName = scanEngine?.getVirusName(rv)!!
                        appInfo?.run {
                            this.virusName = virusName
                            subscribe.onNext(appInfo)
                        } ?: subscribe.onNext(null)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    //无病毒
                    securityHelper.insertScanApp(SecurityScan(packageName, packageName, file.lastModified().toString()))
                    Thread.sleep(20)
                    subscribe.onNext(null)
                }
            }
            subscribe.onCompleted();
        }.doOnNext{
            // Runs on the IO thread before each item is delivered. It holds the item back while
            // canContinue is false and scanApkCompleter is not yet set.
            while (!canContinue && !scanApkCompleter) {}
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AppInfo?> {
                // Runs on the main thread. For the first item hasScan is 1, so appFiles[0] is
                // shown, and hasScan then becomes 2.
                override fun onNext(appInfo: AppInfo?) {
                    try {
                        findViewById<TextView>(R.id.txv_path)?.run {
                            this.text = appFiles[hasScan - 1].absolutePath
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    hasScan++
                    countScanned()
                    if (appInfo != null) {
                        countRisk()
                        // App risks are recorded with false and the package name as the
                        // identifier, plus a trailing 1. File risks are recorded with true and the
                        // absolute path.
                        riskFiles.add(
                            RiskFile(
                                false,
                                appInfo.packageName,
                                appInfo.appName,
                                appInfo.virusName,
                                1
                            )
                        )
                    }
                    refreshCounts()
                }
                // Marks the app side done. finishIfDone does nothing until the file side is done
                // too.
                override fun onCompleted() {
                    scanApkCompleter = true

                    finishIfDone()
                }
                override fun onError(e: Throwable) {
                    L.error("=======onError");
                    e.printStackTrace()
                }
            })
    }

    /**
     * Touches views, so it has to run on the main thread. The file loop reaches it through
     * withContext(Dispatchers.Main).
     */
    fun refreshCounts() {
        findViewById<TextView>(R.id.txv_count)?.run {
            this.text = scan + "$scanCount"
        }
        findViewById<TextView>(R.id.txv_count_2)?.run {
            this.text = "${this@SecurityFullScanView.error}"
        }
    }

    /**
     * The completion flag is set after the full recursive walk. It is also set when the root is
     * null or cannot be listed, so the drain loop can still end.
     */
    private fun getFiles() {
        val tempFile = Environment.getExternalStorageDirectory()

        CoroutineScope(Dispatchers.IO).launch {
            tempFile?.let {
                it.listFiles()?.let {
                    scanFiles(it)
                }
            }
            scanFileCountedCompleter = true
            println("scanFile   scanFileCountedCompleter:" + scanFileCountedCompleter)
        }
    }


    /**
     * A depth-first walk that enqueues regular files in listing order. A directory whose listFiles
     * returns null is skipped.
     */
    private fun scanFiles(files: Array<File>) {

        for (file in files) {
            if (file.isFile) {
                enqueuePath(file.absolutePath)
            } else if (file.isDirectory) {
                file.listFiles()?.let {
                    scanFiles(it)
                }
            }
        }
    }

    private fun enqueuePath(path: String) {
        pendingPaths.put(path)
    }

    private fun takePath(): String {
        //阻塞等待
        return pendingPaths.take()
    }

    private fun pendingCount(): Int {
        return pendingPaths.size

    }

    /**
     * Cancels any earlier job first, so only one drain loop runs at a time.
     */
    fun startFileScan() {
        job?.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            try {

                // Polls rather than blocking. take() is only called when the queue is non-empty,
                // so it cannot hang once the walk has ended. The loop ends when the queue is found
                // empty after the walker's flag is seen set (read first, so no path queued
                // between the two reads is dropped).
                while (canContinue && !scanFileCompleter) {

                    // Checks the size before calling take, so the blocking take never waits here.
                    if (pendingCount() > 0) {
                        val path: String = takePath()

                        try {
                            countScanned()
                            val file = File(path)
                            val rv: Int? = scanEngine?.scan(file)
                            if (rv!! > 0) {
                                //有病毒
                                val virusName = scanEngine?.getVirusName(rv)!!
                                riskFiles.add(
                                    RiskFile(
                                        true,
                                        file.absolutePath,
                                        file.name,
                                        virusName
                                    )
                                )
                                countRisk()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The path is shown after its scan finishes, whether or not it was
                        // flagged.
                        withContext(Dispatchers.Main){
                            findViewById<TextView>(R.id.txv_path)?.run {
                                this.text = path
                            }
                        }
                    } else if (scanFileCountedCompleter && pendingCount() == 0) {
                        scanFileCompleter = true
                    }
                    // Refreshes on every pass, including empty polls.
                    withContext(Dispatchers.Main){
                        refreshCounts()
                    }

                }
                // Also reached when canContinue is cleared, so a cancelled scan still goes through
                // the finish check.
                finishIfDone()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    @Synchronized
    private fun countScanned() {
        scanCount++
    }

    @Synchronized
    private fun countRisk() {
        error++
    }

    /**
     * Returns true only to the first caller. Every later call gets false.
     */
    @Synchronized
    private fun markFinished(): Boolean {
        if (finished) return false
        finished = true
        return true
    }

    /**
     * Called from both the main-thread app observer and the file coroutine. Only the first call
     * that finds both flags set does the work.
     */
    fun finishIfDone() {
        // markFinished is evaluated last, so the finished flag is claimed only once both
        // completion flags are set.
        if (scanFileCompleter && scanApkCompleter && markFinished()) {
            SPHelper.getInstance().apply {
                // Adds this run's count to a stored running total. A stored 500 plus a scanCount
                // of 120 gives 620.
                var count = getLong("scan_file_count", 0L)
                count += scanCount
                putLong("scan_file_count", count)
            }
            animateComplete = true
            releaseEngine()
            // The callback receives the synchronized list itself, possibly on an IO thread.
            scanCallBack?.onScanFinished(riskFiles)
        }
    }

    fun hasRiskFiles(): Boolean {
        return riskFiles.size > 0
    }

    /**
     * Sets both completion flags so finishIfDone can finish right away on the caller's thread. The
     * file loop exits on its next check, and markFinished stops a second finish.
     */
    fun cancelScan() {
        canContinue = false
        scanFileCompleter = true
        scanApkCompleter = true
        finishIfDone()
    }


    interface OnScanCallBack {
        fun onScanFinished(riskFiles: List<RiskFile>?)
    }


    /**
     * Animators cancelled on detach report isStarted as false, so attaching again restarts them.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        if (scanAnimator?.isStarted == false) scanAnimator?.start()
        if (rotationAnimator?.isStarted == false) rotationAnimator?.start()
    }

    /**
     * Only the animations stop here. The scan tasks keep running.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        cancelAnimation()
    }

    private fun cancelAnimation() {
        animator?.cancel()
        scanAnimator?.cancel()
        rotationAnimator?.cancel()
    }
}
