package com.cylerix.android.keepsafe.provider

import android.os.FileObserver
import java.io.File

/** Watches one folder for files that are finished (written and closed, or moved in) and hands each on. */
@Suppress("DEPRECATION")
class SDCardListener(private val dir: File, private val onNewFile: (File) -> Unit) :
    FileObserver(dir.absolutePath, CLOSE_WRITE or MOVED_TO) {

    override fun onEvent(event: Int, path: String?) {
        if (path == null) return
        val file = File(dir, path)
        if (file.isFile) onNewFile(file)
    }
}
