/*
 * Measures download speed by fetching a test file through OkHttpDownloadKit and reporting speeds
 * to OnSpeedCallBack. startTest cancels any running download, stamps a new downloadTag and starts
 * the shared listener. onStart resets the counters, onProgress samples speed at most every 500 ms
 * and ends the test by cancelling after 10 seconds, and onComplete deletes the file, then either
 * retries with the next URL on failure or reports the final speed. downloadTag ties callbacks to
 * the current test; while it is empty, progress is ignored.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import com.syvitia.common.DeviceUtil
import com.syvitia.common.IOUtil
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.utils.ObjectUtils
import com.skyunion.android.base.utils.SPHelper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * speed test
 *
 */
class SpeedTestUtil(context: Context?,
    mOnSpeedCallBack: OnSpeedCallBack) {
    /**
     * Bytes read at the previous sample, which makes it the running total used for the average at
     * the end.
     */
    var startBytes: Long = 0
    /**
     * Holds the total size reported by progress, replaced by the file length after a successful
     * download.
     */
    var bytesReceived: Long = 0
    var startTime: Long = 0
        private set
    var lastTime: Long = 0
    /**
     * Not cleared by reset, so the maximum carries over between tests on the same instance.
     */
    var maxSpeed: Long = 0
    var context: Context? = null
        private set
    var downloadTag: String? = null

    init {
        // Falls back to the application context when none is given.
        this.context = context ?: BaseApp.getInstance().getContext()
    }

    private fun reset() {
        startBytes = 0
        bytesReceived = 0

        startTime = System.currentTimeMillis()
        // lastTime starts equal to startTime, so the first sample covers the time since the
        // download began.
        lastTime = startTime
    }


    private val listener: OkHttpDownloadKit.IDownloadListener<Any> = object : OkHttpDownloadKit.SimpleDownloadListener<Any>() {

        override fun onStart(request: OkHttpDownloadKit.DownloadRequest<Any>?, bytes: Long, total: Long): Boolean {
            reset()
            return super.onStart(request, bytes, total)
        }

        override fun onProgress(
            downloadRequest: OkHttpDownloadKit.DownloadRequest<Any>,
            totalSize: Long,
            percent: Long,
            readSoFar: Long) {

            if (ObjectUtils.isEmpty(downloadTag)) {
                return
            }
            // Samples closer together than 500 ms are skipped, which also keeps the divisor below
            // from being zero.
            if (System.currentTimeMillis() - lastTime < 500) {
                return
            }

            // Integer division happens before the multiply. For example, 600,000 bytes over 600 ms
            // gives 1,000 * 1000 = 1,000,000 B/s. The first sample is timed from the start.
            val speed = (readSoFar - startBytes) / (System.currentTimeMillis() - lastTime) * 1000
            startBytes = readSoFar
            bytesReceived = totalSize
            lastTime = System.currentTimeMillis()
            if (maxSpeed < speed) {
                maxSpeed = speed
                mOnSpeedCallBack?.onMaxSpeedChanged(speed)
            }

            mOnSpeedCallBack?.onSpeedChanged(speed)
            val t = System.currentTimeMillis() - startTime
            // After 10 seconds the average is the total bytes read over the elapsed time, for
            // example 5,000,000 bytes over 10,500 ms gives 476 * 1000 = 476,000 B/s.
            if (t > TimeUnit.SECONDS.toMillis(10)) {
                var finalSpeed: Long = 0
                if (0L != t && 0L != startBytes) {
                    finalSpeed = startBytes / t * 1000
                }
                if (maxSpeed < finalSpeed) {
                    maxSpeed = finalSpeed
                }
                mOnSpeedCallBack?.onFinalSpeed(finalSpeed)
                mOnSpeedCallBack?.onAverageSpeed(finalSpeed)
                cancelDownload()
            }
        }

        override fun onComplete(
            downloadRequest: OkHttpDownloadKit.DownloadRequest<Any>,
            success: Boolean,
            error: Throwable?,
            isCancelled: Boolean) {
            // Cleared first for the current test, so onProgress ignores anything that arrives after completion.
            if (downloadRequest.tag == downloadTag) {
                downloadTag = null
            }
            val targetFile = downloadRequest.file
            // Read before the file is deleted below.
            val downloaded = success && IOUtil.isFileExists(targetFile)
            if (downloaded) {
                bytesReceived = targetFile?.length() ?: bytesReceived
            }
            try {
                targetFile?.delete()
            } catch (e: Exception) {
                //ignore
            }

            // A cancelled download only cleans up its file and reports nothing here.
            if (isCancelled) {
                return
            }

            // On failure with a network available, the first URL falls back to the second, and the
            // second to the speedtest.url property; failure there, or with no network, falls
            // through to reporting what was measured.
            if (!success && DeviceUtil.isNetworkAvailable(this@SpeedTestUtil.context)) {
                val url1st = getSpeedtest1stDownloadUrl()
                if (ObjectUtils.isNotEmpty(url1st) && url1st == downloadRequest.url) {
                    val url2nd = getSpeedtest2ndDownloadUrl()
                    startTest(url2nd)
                    return
                }
                val url2nd = getSpeedtest2ndDownloadUrl()
                if (ObjectUtils.isNotEmpty(url2nd) && url2nd == downloadRequest.url) {
                    val urlAws = System.getProperty("speedtest.url", "https://downloads.example/common/speedTestDownload.data")
                    startTest(urlAws)
                    return
                }
            }

            // 计算
            val t = System.currentTimeMillis() - startTime
            var finalSpeed: Long = 0
            // A finished download uses the real file length over the whole elapsed time; otherwise
            // the partial byte count is used.
            if (downloaded) {
                finalSpeed = bytesReceived / t * 1000
            } else if (0L != t && 0L != startBytes) {
                finalSpeed = startBytes / t * 1000
            }
            if (maxSpeed < finalSpeed) {
                maxSpeed = finalSpeed
                mOnSpeedCallBack?.onMaxSpeedChanged(finalSpeed)
            }
            mOnSpeedCallBack?.onFinalSpeed(finalSpeed)
            mOnSpeedCallBack?.onAverageSpeed(finalSpeed)
        }

    }

    /**
     * 取消网络下载
     */
    fun cancelDownload() {
        // Does nothing when no test is running, because downloadTag is empty then.
        if (ObjectUtils.isNotEmpty(downloadTag)) {
            OkHttpDownloadKit.cancel(downloadTag)
        }
    }

    /**
     * 开始网络测速
     */
    fun startTest(url: String? = getSpeedtest1stDownloadUrl()) {
        cancelDownload()
        // 速度测试Url连接
        val link = if (ObjectUtils.isEmpty(url)) {
            System.getProperty("speedtest.url", "https://downloads.example/common/speedTestDownload.data")
        } else {
            url
        }

        val request = OkHttpDownloadKit.DownloadRequest<Any>()
        // The current time in milliseconds makes the tag unique per test, so completion of an
        // older request does not clear it.
        downloadTag = System.currentTimeMillis().toString()
        request.tag = downloadTag
        request.url = link
        // Every test writes the same cache file, and resumable is false so each test downloads
        // from zero.
        request.file = File("${context?.cacheDir?.absolutePath}${File.separator}speedTestDownload.data")
        request.resumable = false
        OkHttpDownloadKit.download(request, listener)
    }

    val savedMaxSpeed: Long
        get() = if (0L == maxSpeed) {
            // With no speed measured on this instance, the value stored for the current SSID under
            // "wifi_max_speed" plus the SSID is returned.
            SPHelper.getInstance().getLong("wifi_max_speed" + WifiAdmin(context).getSsid(), 0L)
        } else {
            maxSpeed
        }

    /**
     * 测速的回调接口
     */
    interface OnSpeedCallBack {
        fun onMaxSpeedChanged(speed: Long)

        fun onSpeedChanged(speed: Long)

        /**
         * This class always calls it with the same value it passes to onFinalSpeed.
         */
        fun onAverageSpeed(speed: Long)

        fun onFinalSpeed(speed: Long)
    }

}
