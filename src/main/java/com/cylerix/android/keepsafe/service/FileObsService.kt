package com.cylerix.android.keepsafe.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.cylerix.android.keepsafe.provider.SDCardListener
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.SPHelper
import com.syvitia.android.antivirus.ScanEngine
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Download scan: watches the Download folder (and the storage root), scans each new file with the
 * antivirus engine and, for a risky one, keeps it for the risky-file list (RiskFileActivity type 0),
 * posts it on RxBus and raises a notification that opens that list (MainActivity mode 28).
 * Off while "FILE_DOWNLOAD_NO_LONGER_REMAIN" is set.
 */
class FileObsService : Service() {

    private val listeners = ArrayList<SDCardListener>()
    private val executor = Executors.newSingleThreadExecutor()
    private var engine: ScanEngine? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        engine = ScanEngine().apply {
            init(this@FileObsService, cacheDir)
            setEnabled(true)
        }
        watchedDirs().forEach { dir ->
            listeners.add(SDCardListener(dir) { file -> executor.execute { scanNewFile(file) } }.apply { startWatching() })
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        listeners.forEach { it.stopWatching() }
        listeners.clear()
        executor.shutdownNow()
        val oldEngine = engine
        Thread {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
            oldEngine?.release()
        }.start()
        super.onDestroy()
    }

    /** Scans one new file; a risky file is kept, posted and notified. */
    fun scanNewFile(file: File): RiskFile? {
        val id = engine?.scan(file) ?: return null
        if (id <= 0) return null
        val riskFile = RiskFile(true, file.absolutePath, file.name, engine?.getVirusName(id) ?: "")
        synchronized(riskFiles) {
            riskFiles.removeAll { it.path == riskFile.path }
            riskFiles.add(riskFile)
        }
        RxBus.getInstance().post(riskFile)
        notifyRisk(riskFile)
        return riskFile
    }

    private fun notifyRisk(riskFile: RiskFile) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Download scan", NotificationManager.IMPORTANCE_HIGH))
        }
        val open = Intent().setClassName(this, "com.cylerix.android.keepsafe.ui.home.MainActivity")
            .putExtra("intent_param_mode", 28)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0)
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle(riskFile.name)
            .setContentText(riskFile.riskName)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, open, flags))
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val NOTIFICATION_ID = 110
        private const val CHANNEL = "channel_id_download_scan"
        private val riskFiles = ArrayList<RiskFile>()

        @JvmStatic
        fun watchedDirs(): List<File> {
            val root = Environment.getExternalStorageDirectory()
            val download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            return listOf(download, root).filter { it != null && it.isDirectory }.distinct()
        }

        /** Risky files found since the service started (those deleted since are dropped). */
        @JvmStatic
        fun getRiskFiles(): List<RiskFile> = synchronized(riskFiles) {
            riskFiles.removeAll { it.type == RiskFile.TYPE_FILE && !File(it.path).exists() }
            ArrayList(riskFiles)
        }

        /** Starts watching unless the user switched the download scan off. */
        @JvmStatic
        fun start() {
            if (SPHelper.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)) return
            val context = BaseApp.getInstance().context
            try {
                context.startService(Intent(context, FileObsService::class.java))
            } catch (e: IllegalStateException) {
                // background start not allowed: the next start from the foreground watches again
            }
        }

        @JvmStatic
        fun stop() {
            val context = BaseApp.getInstance().context
            context.stopService(Intent(context, FileObsService::class.java))
        }
    }
}
