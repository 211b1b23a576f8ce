/*
 * Mutable holder for an image row's size, percent and image resource, all starting at zero.
 */
package com.cylerix.android.keepsafe.widget

class UseReportContentViewImgData {
    var size: Long = 0 //大小
    var percent = 0 //占比
    var imageRes: Int = 0
}
