package com.cylerix.android.keepsafe.util

import com.blankj.utilcode.util.Utils
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's worker pool for scans and start-up work: background threads sized to the CPU count,
 * tasks queued in order. A scan screen starts it, clears what is still queued before a new scan
 * and resets it (stopping running tasks) when its results are shown.
 */
object AppThreadPoolExecutor {
    private val threadCount = AtomicInteger()
    private var pool: ThreadPoolExecutor? = null

    private val threadFactory = ThreadFactory { r ->
        Thread(r, "app-pool-" + threadCount.incrementAndGet()).apply {
            isDaemon = true
            priority = Thread.NORM_PRIORITY - 1
        }
    }

    /** Makes the pool ready; a running pool is kept. */
    @JvmStatic
    @Synchronized
    fun start() {
        if (pool == null || pool!!.isShutdown) {
            val cores = Runtime.getRuntime().availableProcessors().coerceIn(2, 4)
            pool = ThreadPoolExecutor(cores, cores, 30L, TimeUnit.SECONDS, LinkedBlockingQueue(), threadFactory).apply {
                allowCoreThreadTimeOut(true)
            }
        }
    }

    /** Runs task on the pool, starting the pool if needed. */
    @JvmStatic
    @Synchronized
    fun execute(task: Runnable) {
        start()
        pool!!.execute(task)
    }

    /** Drops the tasks still waiting in the queue; running ones finish. */
    @JvmStatic
    @Synchronized
    fun clearTasks() {
        pool?.queue?.clear()
    }

    /** Stops the pool, interrupting running tasks; the next [start] or [execute] makes a new one. */
    @JvmStatic
    @Synchronized
    fun reset() {
        pool?.shutdownNow()
        pool = null
    }

    /** Start-up: the pool is made ready for the scans the home screen starts. */
    @JvmStatic
    fun executeInitTasks() {
        start()
    }

    /** Start-up housekeeping off the main thread: expired entries of the disk cache are deleted. */
    @JvmStatic
    fun executeBackgroundTasks() {
        execute(Runnable {
            val removed = ACache.get(Utils.getApp()).purgeExpired()
            LogUtil.log("AppThreadPoolExecutor", "expired cache entries removed: $removed")
        })
    }
}
