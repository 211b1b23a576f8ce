/*
 * Shows an animated scanning panel for one installed app and runs one malware check on that app's
 * APK. Construction inflates the layout, starts the looping pulse and spin animations and creates
 * the scan engine on the app's cache directory. scanApp then finds the APK, shows the app's icon,
 * runs the check on an io thread and passes the result back on the main thread through
 * OnScanCallBack. When the stream ends, onScanFinished waits 1.5 s and slides the panel up and
 * out. Attaching restarts the looping animations and detaching cancels them; the fade-out runs at
 * most once, and only while the view is attached.
 */
package com.cylerix.android.keepsafe.ui.security

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.SecurityScan
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.util.AchievementHelper
import com.cylerix.android.keepsafe.util.VirusWhiteAndBlackUtils
import com.syvitia.android.antivirus.ScanEngine
import com.syvitia.common.DisplayUtil
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.utils.L

import java.io.File

import kotlinx.android.synthetic.main.layout_security_app_scan.view.*

import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SecurityScanAppView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Created lazily on first use, which happens on the io thread inside scanApp's Observable.
     */
    private val securityHelper by lazy { SecurityScanDaoHelper() }
    /**
     * Kept so that onDetachedFromWindow can cancel a fade-out that is still running.
     */
    private var fadeOutAnimator: ObjectAnimator? = null
    private var scanAnimatorSet: AnimatorSet? = null
    /**
     * Set once by onScanFinished and never reset. Both onCompleted and onError post
     * onScanFinished, and this flag keeps the fade-out from starting a second time.
     */
    private var animationStarted = false
    private var attachedToWindow = false

    /**
     * Created in initView and set to null only by release(). After that, every scanEngine?. call
     * in this class does nothing.
     */
    private var scanEngine: ScanEngine? = null
    private var cacheDirectory: File? = null

    init {
        initView()
    }

    /**
     * The inflate has to come first, because the synthetic references img_scale, img_rotation,
     * txv_path and rl_scan resolve against the inflated layout.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_security_app_scan, this)
        startScanAnimations()

        cacheDirectory = File(context.cacheDir.absolutePath)
        scanEngine = ScanEngine().apply {
            init(context, cacheDirectory)
            setEnabled(true)
        }
    }


    /**
     * Frees the engine and drops the reference, so a second call does nothing.
     */
    fun release() {
        scanEngine?.release()
        scanEngine = null
    }

    /**
     * Scales img_scale from 0.9 to 1 and back to 0.9 over 1300 ms, and turns img_rotation a full
     * 360° every 2500 ms. All three animations repeat forever, until the set is cancelled on
     * detach.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun startScanAnimations() {
        val scaleX = ObjectAnimator.ofFloat(img_scale, "scaleX", 0.9f, 1f, 0.9f)
        val scaleY = ObjectAnimator.ofFloat(img_scale, "scaleY", 0.9f, 1f, 0.9f)
        val rotationX = ObjectAnimator.ofFloat(img_rotation, "rotation", 0f, 360f)

        val animatorSet = AnimatorSet()
        scanAnimatorSet = animatorSet
        animatorSet.playTogether(scaleX, scaleY, rotationX)

        scaleX.repeatCount = ValueAnimator.INFINITE
        scaleX.duration = 1300
        scaleY.repeatCount = ValueAnimator.INFINITE
        scaleY.duration = 1300
        rotationX.repeatCount = ValueAnimator.INFINITE
        rotationX.interpolator = AccelerateInterpolator()
        rotationX.duration = 2500

        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
    }

    /**
     * Reports the outcome through the callback: onVirusFound for any result the stream emits, and
     * onScanComplete only when the APK is missing or the stream fails.
     */
    fun scanApp(packageName: String?, appName: String?, callback: OnScanCallBack) {
        txv_path.text = context.getString(com.android.skyunion.bonus.R.string.safety_txt_scanning, appName)

        var sourceFile: File? = null
        try {
            // getApplicationInfo throws for an unknown package. The catch then leaves sourceFile
            // null, which sends the call down the early-return path below.
            val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
            sourceFile = File(applicationInfo.sourceDir)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Here onScanComplete is called when the package can't be resolved or its APK file
        // is missing; no scan is started then. It is also called when a scan fails.
        if (null == sourceFile ||
            false == sourceFile.exists()
        ) {
            callback.onScanComplete()
            return
        } else {
            try {
                // Looks the package up a second time only to show its icon; if this fails, the
                // scan still runs with whatever image was already set.
                val packageManager = context.packageManager
                val applicationInfo =
                    packageManager.getApplicationInfo(packageName, 0)
                val icon = applicationInfo.loadIcon(packageManager)
                img_scanning.setImageDrawable(icon)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Copies the var into a val so the lambda captures a value that cannot change later.
        val file = sourceFile

        Observable.create<AppInfo> { subscriber ->
            if (file != null) {
                // Takes the package name from the install directory. For example,
                // "/data/app/com.x.y-1/base.apk" gives parent "/data/app/com.x.y-1", which splits
                // to "/data/app/com.x.y" and has the name "com.x.y". If that name has 3 or fewer
                // characters, the file name is used instead, so "/data/app/abc/com.x.y-1.apk" also
                // yields "com.x.y".
                var apkPath = file.parent.split("-")[0]
                var apkName = File(apkPath).name
                if (apkName.length <= 3) {
                    apkPath = file.name.split("-")[0]
                    apkName = apkPath
                }

                // Whitelisted apps skip the engine and the cache and are reported as a null
                // result.
                if (VirusWhiteAndBlackUtils.isInWhiteList(apkName)) {
                    Thread.sleep(20)
                    subscriber.onNext(null)
                    subscriber.onCompleted()
                    return@create
                }

                // A blacklisted app is flagged only if AppInstallReceiver holds info for it.
                // Otherwise it goes on to the cache check and the engine like any other app.
                val localAppInfo = AppInstallReceiver.getAppInfo(apkName)
                if(VirusWhiteAndBlackUtils.isInBlackList(apkName) && null != localAppInfo) {
                    localAppInfo.virusName = "suspicious app"
                    Thread.sleep(20)
                    subscriber.onNext(localAppInfo)
                    subscriber.onCompleted()
                    return@create
                }

                // Records are keyed by name plus the APK's lastModified time, and one is inserted
                // only after a clean result. A hit therefore means this exact file was already
                // found clean, and reinstalling the app changes the timestamp and forces a new
                // scan.
                val securityScan = securityHelper.query(apkName, file.lastModified().toString())
                if (securityScan != null) {
                    L.debug("=====扫过了", apkName)
                    Thread.sleep(20)
                    subscriber.onNext(null)
                    subscriber.onCompleted()
                    return@create
                }

                val time = System.currentTimeMillis()
                val num = scanEngine?.scan(file)

                System.out.println(
                    "==================" + apkName + " :" + (System.currentTimeMillis() - time)
                )

                // A result of zero or less means no threat. The record is stored so that the next
                // scan of the same file is skipped.
                if (num!! <= 0) {
                    L.debug("=====添加了", apkName)
                    securityHelper.insertScanApp(SecurityScan(apkName, apkName, file.lastModified().toString()))
                    Thread.sleep(20)
                    subscriber.onNext(null)
                } else {
                    // A positive result is turned into a virus name. It is emitted only when
                    // localAppInfo exists; otherwise nothing is emitted and the stream just
                    // completes.
                    try {
                        val s = scanEngine?.getVirusName(num)!!
                        if (null != localAppInfo) {
                            localAppInfo.virusName = s
                            subscriber.onNext(localAppInfo)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            L.debug("=====")
            subscriber.onCompleted()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AppInfo> {
                // The engine is released after every scan, but the field keeps its reference. The
                // panel starts to fade 1.5 s later.
                override fun onCompleted() {
                    scanEngine?.release()

                    postDelayed({
                        onScanFinished()
                    }, 1500)
                }

                override fun onError(e: Throwable) {
                    L.debug("=======onError")
                    e.printStackTrace()
                    callback.onScanComplete()
                    postDelayed({
                        onScanFinished()
                    }, 1500)
                }

                // A null result comes from a whitelisted app, a cached clean app or a clean scan,
                // and is passed on as an empty name. A non-null result carries the engine's virus
                // name or "suspicious app".
                override fun onNext(t: AppInfo?) {
                    if (null == t) {
                        callback.onVirusFound("")
                    }
                    if (null != t) {
                        callback.onVirusFound(t.virusName)
                    }
                }

            })
    }


    /**
     * An AnimatorSet reports isStarted false after cancel(), so this restarts the loop that was
     * cancelled on an earlier detach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachedToWindow = true
        if (scanAnimatorSet?.isStarted == false) {
            scanAnimatorSet?.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachedToWindow = false
        scanAnimatorSet?.cancel()
        cancelFadeOut()
    }

    interface OnScanCallBack {
        fun onVirusFound(virusName: String)

        fun onScanComplete()
    }

    /**
     * Returns without doing anything if it has already run or the view is detached. In that case
     * the use-count increment is also skipped.
     */
    fun onScanFinished() {
        if (animationStarted || !attachedToWindow) return
            animationStarted = true
            startFadeOut()
        AchievementHelper.addUseTimes()
    }

    /**
     * Moves rl_scan up by one screen height while fading it from 1 to 0 over 1000 ms. cancel()
     * also delivers onAnimationEnd, so the view ends up GONE even if a detach interrupts the fade.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun startFadeOut() {
        val y = PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayUtil.getScreenHeight().toFloat())
        val alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        fadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(rl_scan, y, alpha)
        fadeOutAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        fadeOutAnimator?.interpolator = AccelerateInterpolator()
        fadeOutAnimator?.duration = 1000
        fadeOutAnimator?.start()
    }

    private fun cancelFadeOut() {
        fadeOutAnimator?.cancel()
    }
}
