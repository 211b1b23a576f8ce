/*
 * Describes one image folder: its path, name, files and cover image path.
 */
package com.cylerix.android.keepsafe.data.intentmodel

import java.io.File

class ImageCleanGallery {
    var path: String? = null

    var name: String? = null

    val files: ArrayList<File> = ArrayList()

    var coverPath: String? = null
}
