/*
 * An upload entry for an image file. Equality and hash depend only on filePath, so two items with
 * the same path count as one.
 */
package com.cylerix.android.keepsafe.ui.setting

class ImageItem(val filePath: String) : UploadItem() {
    override fun hashCode(): Int {
        return filePath.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageItem) return false

        if (filePath != other.filePath) return false

        return true
    }

    override fun getItemType(): Int {
        return 1
    }

    override fun toString(): String {
        return "ImageItem(filePath=$filePath)"
    }

}
