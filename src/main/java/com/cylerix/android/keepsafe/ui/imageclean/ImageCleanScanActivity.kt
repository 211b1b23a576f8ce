/*
 * Runs the picture-cleanup scan screen. A scan line loops over the image while a timer counts a
 * percentage up to 99. Meanwhile, seven background sources collect categories of candidate images
 * and a per-folder gallery of the device's JPEG and PNG images. Observable.zip joins the seven
 * results once and waits until a three-second minimum has passed. It then stores the results in
 * IntentModel.imageCleanData and ImageCleanFileCache, saves a formatted total size in preferences
 * and opens ImageCleanMainActivity with the byte total. The flags timeoutReached and backPressed
 * are shared between the UI thread and the io thread that runs the combiner.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.ViewTreeObserver

import com.cylerix.android.keepsafe.data.ImageCleanFileCache
import com.cylerix.android.keepsafe.data.intentmodel.ImageCleanFileData
import com.cylerix.android.keepsafe.data.intentmodel.ImageCleanGallery
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.AppThreadPoolExecutor
import com.cylerix.android.keepsafe.util.CleanUtils
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.common.Constants
import com.skyunion.android.base.utils.FileUtils
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.StorageUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function7
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_imageclean_scan.*
import java.io.File
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class ImageCleanScanActivity : BaseActivity() {

    @Volatile
    private var timeoutReached = false
    /**
     * Minimum scan time of 3000 ms; it also sets the progress timer period, 3000 / 99 = 30 ms per
     * step.
     */
    private val timeoutMillis = TimeUnit.SECONDS.toMillis(3)
    /**
     * One sweep of the scan line takes 1000 ms before it reverses.
     */
    private val animDuration = TimeUnit.SECONDS.toMillis(1)
    /**
     * Set after a back press so the combiner, which keeps running, skips opening the result
     * screen.
     */
    private var backPressed = false

    private var timer: Timer? = null
    /**
     * Timer-driven counter; it keeps rising past 99, but the label stops at 99 until the combiner
     * writes 100.
     */
    private var progress = 0
    /**
     * Assigned only once ivHolder has been laid out, inside setupScanAnimation.
     */
    private lateinit var animator: ObjectAnimator

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_imageclean_scan
    }

    override fun initPresenter() {
    }

    override fun initView(bundle: Bundle?) {
        // Records that the picture cleanup has been entered at least once.
        SPHelper.getInstance().putBoolean("is_first_to_image_clean", false)

        requestPermission()

        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Home_PictureCleanup)

        setupScanAnimation()
    }

    override fun initListener() {
        AdManager.getBannerAd()
    }

    /**
     * Order matters: the CleanUtils scan starts before the zip subscribes, and the timer is
     * created before startProgressTimer dereferences it.
     */
    override fun initData() {
        recordUpEvent("PictureCleanup_Scanning_Show")
        AppThreadPoolExecutor.start()
        CleanUtils.getInstance().startScan()
        // Fires on the main thread after 3000 ms, however far the scan has got.
        BaseApp.postDelayed(Runnable { timeoutReached = true }, timeoutMillis)
        timer = Timer()
        startProgressTimer()
        // Each source emits exactly one value and then completes, so the combiner runs once, after
        // all seven have emitted. If any source fails, the combiner never runs, and onError closes
        // the screen.
        Observable.zip(
            getScreenshotObservable(),
            getBigOvservable(),
            getSimilarObservable(),
            getDimObservable(),
            getThumbObservable(),
            getRepeatObservable(),
            getGalleryObservable(),
            Function7<ArrayList<File>, ArrayList<File>, HashMap<String, ArrayList<String>>, ArrayList<File>, ArrayList<File>, HashMap<String, ArrayList<String>>, ArrayList<ImageCleanGallery>, String> { screenshotFiles, bigFiles, similarFiles, dimFiles, thumbFiles, repeatFiles, mygallery ->
                // Wait until the minimum scan time has passed
                while (!timeoutReached) {
                }
                // The combiner runs on the io thread of whichever source emitted last, so views
                // are touched through runOnUiThread.
                runOnUiThread {
                    tvProgress.text = "100"
                }
                // Screenshot results go into similarImages, big files into blurryImages, dim files
                // into duplicateImages and thumbnails into emptyFiles.
                val imageCleanFileData = ImageCleanFileData()
                imageCleanFileData.similarImages = screenshotFiles
                imageCleanFileData.blurryImages = bigFiles
                imageCleanFileData.similarGroups = similarFiles
                imageCleanFileData.duplicateGroups = repeatFiles
                imageCleanFileData.galleries = mygallery
                imageCleanFileData.duplicateImages = dimFiles
                imageCleanFileData.emptyFiles = thumbFiles
                // Computed before publishing; as a side effect it also updates the stored size
                // text.
                val totalSizeCache = calculateTotalSize(imageCleanFileData)
                IntentModel.imageCleanData = imageCleanFileData
                // The junk clean's second result page offers these, each under the ImageCleanItemView
                // type the result screen gives it (0 screenshots, 1 big, 2 similar, 3 blurry, 5 thumbnails).
                ImageCleanFileCache.blurryImages = screenshotFiles
                ImageCleanFileCache.screenshots = bigFiles
                ImageCleanFileCache.similarGroups = similarFiles
                ImageCleanFileCache.duplicateImages = dimFiles
                ImageCleanFileCache.largeImages = thumbFiles
                // Even after a back press, the results have already been stored in IntentModel and
                // ImageCleanFileCache above.
                if (!backPressed) {
                    runOnUiThread {
                        // Stops the infinite repeat before the screen is left.
                        animator.cancel()
                    }
                    startActivity(Intent(this@ImageCleanScanActivity, ImageCleanMainActivity::class.java).apply {
                        // Passes the raw byte total, not the formatted text.
                        putExtra("intent_param_total_size_cache", totalSizeCache)
                    })
                    finish()
                }
                ""
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: String) {
                }

                // Any source that throws, including a failed cast inside Observable.create, ends
                // here and closes the screen without opening the results.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    finish()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Adds the bytes of four file lists and of both group maps, six parts in all; galleries are
     * not counted. The raw byte sum is returned.
     */
    private fun calculateTotalSize(data: ImageCleanFileData): Long {
        val date = CleanUtils.getInstance().getFilesSize(data.duplicateImages) +
                CleanUtils.getInstance().getFilesSize(data.blurryImages) +
                calculateGroupsSize(data.duplicateGroups) +
                CleanUtils.getInstance().getFilesSize(data.similarImages) +
                calculateGroupsSize(data.similarGroups) +
                CleanUtils.getInstance().getFilesSize(data.emptyFiles)
        val storage = StorageUtil.convertStorageSize(date)
        // Locale.ENGLISH keeps a dot as the decimal separator; a value of 12.34 gives "12.3",
        // which is stored with the unit appended.
        val formatSize = String.format(Locale.ENGLISH, "%.1f", storage.value)
        // A zero total removes the stored text instead of storing "0.0".
        if (storage.value == 0.0) {
            SPHelper.getInstance().remove("image_clean_decri_mainactivity")
        } else {
            SPHelper.getInstance().putString("image_clean_decri_mainactivity", formatSize + storage.unit)
        }
        return date
    }

    /**
     * Adds every path of every group, so a path that appears in two groups is counted twice; an
     * empty map yields 0.
     */
    private fun calculateGroupsSize(groups: HashMap<String, ArrayList<String>>): Long {
        var totalSize = 0L
        val iterator = groups.values.iterator()
        while (iterator.hasNext()) {
            var fileList = iterator.next()
            fileList.forEach {
                totalSize += CleanUtils.getInstance().getFileSize(it)
            }
        }
        return totalSize
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun setupScanAnimation() {
        // 执行扫描动画
        ivHolder.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @Suppress("DEPRECATION")
            override fun onGlobalLayout() {
                // Moves ivScan from the top down to ivHolder's full height; that height is known
                // only after layout, which is why this runs in the global-layout callback.
                animator = ObjectAnimator.ofFloat(ivScan, "translationY", 0f, ivHolder.getHeight().toFloat())
                animator.setDuration(animDuration)
                animator.setRepeatMode(ObjectAnimator.REVERSE)
                animator.setRepeatCount(ObjectAnimator.INFINITE)
                animator.start()
                // Removing the listener keeps later layouts from creating and starting another
                // animator.
                ivHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Each source wraps one blocking CleanUtils call, emits its result once and completes;
     * Schedulers.io lets the seven sources run in parallel.
     */
    private fun getScreenshotObservable(): Observable<ArrayList<File>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<File>> { e ->
            e.onNext(CleanUtils.getInstance().getScreenshotFiles() as ArrayList<File>)
            e.onComplete()
        })
            .subscribeOn(Schedulers.io())
    }

    private fun getSimilarObservable(): Observable<HashMap<String, ArrayList<String>>> {
        return Observable.create(ObservableOnSubscribe<HashMap<String, ArrayList<String>>> { e ->
            e.onNext(CleanUtils.getInstance().similarFiles)
            e.onComplete()
        })
            .subscribeOn(Schedulers.io())
    }

    private fun getDimObservable(): Observable<ArrayList<File>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<File>> { e ->
            e.onNext(CleanUtils.getInstance().getDimFiles(Constants.DIM_IMAGE_THRESHOLD) as ArrayList<File>)
            e.onComplete()
        })
            .subscribeOn(Schedulers.io())
    }

    private fun getRepeatObservable(): Observable<HashMap<String, ArrayList<String>>> {
        return Observable.create(ObservableOnSubscribe<HashMap<String, ArrayList<String>>> { e ->
            e.onNext(CleanUtils.getInstance().repeatFiles as HashMap<String, ArrayList<String>>)
            e.onComplete()
        })
            .subscribeOn(Schedulers.io())
    }

    private fun getThumbObservable(): Observable<ArrayList<File>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<File>> { e ->
            e.onNext(CleanUtils.getInstance().thumbFiles as ArrayList<File>)
            e.onComplete()
        })
            .subscribeOn(Schedulers.io())
    }

    private fun getBigOvservable(): Observable<ArrayList<File>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<File>> { e ->
            e.onNext(CleanUtils.getInstance().getBigFiles() as ArrayList<File>)
            e.onComplete()
        })
            .subscribeOn(Schedulers.io())
    }

    private fun getGalleryObservable(): Observable<ArrayList<ImageCleanGallery>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<ImageCleanGallery>> { e ->
            val gallerys = ArrayList<ImageCleanGallery>()
            val paths = ArrayList<String>()
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val resolver: ContentResolver? = contentResolver
            // Selects JPEG or PNG rows ordered by DATE_MODIFIED; a null resolver or cursor leaves
            // the gallery list empty.
            val cursor: Cursor? = resolver?.query(
                uri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?", arrayOf("image/jpeg", "image/png"),
                MediaStore.Images.Media.DATE_MODIFIED
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                    val file = File(path)
                    // Zero-length entries are skipped; File.length also returns 0 for a path that
                    // no longer exists.
                    if (file.length() == 0L) {
                        continue
                    }
                    val parentFile = file.parentFile
                    // Groups by the parent directory's name alone, so same-named folders in
                    // different places share one gallery; paths mirrors each gallery.path for the
                    // membership test.
                    if (paths.contains(parentFile.name)) {
                        for (f in gallerys) {
                            if (parentFile.name == f.path) {
                                f.files.add(file)
                                break
                            }
                        }
                    } else {
                        val gallery = ImageCleanGallery()
                        gallery.path = parentFile.name
                        gallery.files.add(file)
                        gallerys.add(gallery)
                        paths.add(parentFile.name)
                    }
                }
                cursor.close()
                for (gallery in gallerys) {
                    sortSubFileListAndSetImage(gallery)
                    // coverPath receives the formatted total size of the gallery's files.
                    gallery.coverPath =
                        FileUtils.formatFileSize(CleanUtils.getInstance().getFilesSize(gallery.files))
                }
            }
            e.onNext(gallerys)
            e.onComplete()
        })
            .subscribeOn(Schedulers.io())
    }

    private fun sortSubFileListAndSetImage(gallery: ImageCleanGallery) {
        if (gallery.files.size == 0) {
            return
        }
        // Newest first: a larger lastModified sorts earlier, and ties compare equal.
        gallery.files.sortWith(Comparator { o1, o2 ->
            val lastModified1 = o1.lastModified()
            val lastModified2 = o2.lastModified()
            if (lastModified1 == lastModified2) {
                return@Comparator 0
            } else if (lastModified1 > lastModified2) {
                return@Comparator -1
            } else {
                return@Comparator 1
            }
        })
        val file = gallery.files[0]
        // name holds the absolute path of the newest file.
        gallery.name = file.absolutePath
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Set after super has started finishing, so the pending combiner sees it and does not
        // launch the next screen.
        backPressed = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the progress ticks so none post to a finished activity.
        timer?.cancel()
    }

    private fun startProgressTimer() {
        // The first tick runs at once, then one every 30 ms, so about 99 ticks fill the 3 s
        // window.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    progress++
                    if (progress <= 99) {
                        tvProgress.text = progress.toString()
                    }
                }
            }
        }, 0, timeoutMillis / 99)
    }
}
