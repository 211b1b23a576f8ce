/*
 * Collects image-cleaning results as file lists and as string-keyed groups. isEmpty is true only
 * when all seven collections are empty.
 */
package com.cylerix.android.keepsafe.data.intentmodel

import java.io.File

class ImageCleanFileData {
    var similarImages: ArrayList<File> = ArrayList()

    var blurryImages: ArrayList<File> = ArrayList()

    /**
     * Both group maps hold lists of strings rather than File objects, unlike the flat lists.
     */
    var similarGroups: HashMap<String, ArrayList<String>> = HashMap()

    var duplicateImages: ArrayList<File> = ArrayList()

    var duplicateGroups: HashMap<String, ArrayList<String>> = HashMap()

    var emptyFiles: ArrayList<File> = ArrayList()

    var galleries: ArrayList<ImageCleanGallery> = ArrayList()

    fun isEmpty(): Boolean {
        return similarImages.size == 0
                && blurryImages.size == 0
                && similarGroups.size == 0
                && duplicateImages.size == 0
                && duplicateGroups.size == 0
                && emptyFiles.size == 0
                && galleries.size == 0
    }
}
