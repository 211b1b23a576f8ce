package com.cylerix.android.keepsafe.data

import java.io.File

/**
 * Process-wide singleton, so every screen reads and replaces the same five collections; reads give only the files still there.
 */
object ImageCleanFileCache {
    var blurryImages = ArrayList<File>()
        get() = onDisk(field)
    var screenshots = ArrayList<File>()
        get() = onDisk(field)
    var similarGroups = HashMap<String, ArrayList<String>>()
        get() = HashMap(field.mapValues { (_, paths) -> paths.filterTo(ArrayList()) { File(it).exists() } }.filterValues { it.size > 1 })
    var duplicateImages = ArrayList<File>()
        get() = onDisk(field)
    var largeImages = ArrayList<File>()
        get() = onDisk(field)

    /** The photos still on the storage: those deleted or moved to the bin since the scan drop out, restored ones return. */
    private fun onDisk(files: ArrayList<File>) = files.filterTo(ArrayList()) { it.exists() }

    /**
     * True only when all five collections, including the similar-groups map, are empty.
     */
    fun isAllEmpty(): Boolean {
        return blurryImages.isEmpty() && screenshots.isEmpty() && similarGroups.isEmpty() && duplicateImages.isEmpty() && largeImages.isEmpty()
    }
}
