package com.cylerix.android.keepsafe.data

import java.io.File

/**
 * Process-wide singleton, so every screen reads and replaces the same five collections.
 */
object ImageCleanFileCache {
    var blurryImages = ArrayList<File>()
    var screenshots = ArrayList<File>()
    var similarGroups = HashMap<String, ArrayList<String>>()
    var duplicateImages = ArrayList<File>()
    var largeImages = ArrayList<File>()

    /**
     * True only when all five collections, including the similar-groups map, are empty.
     */
    fun isAllEmpty(): Boolean {
        return blurryImages.isEmpty() && screenshots.isEmpty() && similarGroups.isEmpty() && duplicateImages.isEmpty() && largeImages.isEmpty()
    }
}
