/*
 * Measures image size from file headers and builds a 64-bit average hash of an image as 16 hex
 * digits. getImageHash samples the file down, shrinks it to an 8x8 thumbnail, turns it gray, tests
 * every pixel against the mean and packs the bits into hex. hammingDistance then compares two such
 * hashes. getResolution and isLowResolution read only the header, and loadRawBitmap decodes a raw
 * resource at two bytes per pixel.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import java.io.File

class BitmapUtil {
    companion object {
        /**
         * 获取图片分辨率
         */
        fun getResolution(imagePath: String): Long {
            // 获得图片的宽高
            val options = BitmapFactory.Options()
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; the
            // flag is reset afterwards so the options object is left ready for a full decode.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imagePath, options)
            options.inJustDecodeBounds = false
            // Widening to Long before multiplying keeps the pixel count of large images from
            // overflowing Int.
            val resolution =   options.outHeight.toLong() * options.outWidth
            LogUtil.log("BitmapUtil", "resolution为:$resolution")
            return resolution
        }

        fun isLowResolution(file: File): Boolean {
            var resolution = getResolution(file.absolutePath)
            // Below 100,000 pixels counts as low: 300x300 (90,000) is low, 400x300 (120,000) is
            // not.
            return resolution < 100000
        }

        fun getImageHash(imagePath: String): String {
            LogUtil.log("BitmapUtil", "path为$imagePath")
            var mBitmap: Bitmap?
            // 获得图片的宽高
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imagePath, options)
            options.inJustDecodeBounds = false
            // 计算缩放比
            var sampleSize = 1
            val ratio: Int
            val width = options.outWidth / 100
            val height = options.outHeight / 100
            // 计算缩放比
            if (width > height && width >= 1) {
                ratio = width
            } else if (height > width && height >= 1) {
                ratio = height
            } else {
                ratio = 4
            }
            if (ratio > 0) {
                sampleSize = ratio
            }
            LogUtil.log("BitmapUtil", "1")
            options.inSampleSize = sampleSize

            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            try {
                val temp = BitmapFactory.decodeFile(imagePath, options)
                LogUtil.log("BitmapUtil", "11")
                // The thumbnail is 8x8, so the bit string built later has 64 characters;
                // OPTIONS_RECYCLE_INPUT frees the sampled decode.
                mBitmap = ThumbnailUtils.extractThumbnail(
                    temp, 8, 8,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT
                )
                LogUtil.log("BitmapUtil", "12")
            } catch (e: OutOfMemoryError) {
                // After an out-of-memory decode there is no bitmap, and the method returns an
                // empty string instead of a hash.
                System.gc()
                mBitmap = null
            }

            if (mBitmap == null) {
                return ""
            }
            LogUtil.log("BitmapUtil", "2,缩放倍数为$sampleSize")
            val bitmap = toGrayscale(mBitmap)
            val average = averagePixel(bitmap)
            val binaryString = toBitString(bitmap, average)
            // 64 bits is a multiple of 8, so binaryToHex returns non-null here and the hash has 16
            // hex digits.
            return binaryToHex(binaryString)!!
        }

        /**
         * Counts positions up to s1's length where the characters differ; s2 must be at least as
         * long as s1. For hashes this compares hex digits, so a digit counts once however many of
         * its four bits differ.
         */
        fun hammingDistance(s1: String, s2: String): Int {
            var distance = 0
            for (i in 0 until s1.length) {
                if (s1[i] != s2[i]) {
                    distance++
                }
            }
            return distance
        }

        /**
         * Copies the pixels into an RGB_565 bitmap after replacing each one with its luminance;
         * the outer loop walks rows and the inner loop walks columns.
         */
        private fun toGrayscale(bmpOriginal: Bitmap): Bitmap {
            val width: Int
            val height: Int
            height = bmpOriginal.height
            width = bmpOriginal.width
            val bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val pixels = IntArray(width * height)
            bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height)
            var r: Int
            var g: Int
            var b: Int
            var gray: Int
            var p: Int
            for (x in 0 until height) {
                for (y in 0 until width) {
                    p = pixels[x * width + y]
                    r = (p and 0xff0000) shr 16
                    g = (p and 0xff00) shr 8
                    b = p and 0xff
                    // Weighted sum, truncated: r=200, g=100, b=50 gives 60+59+5.5 = 124.5, stored
                    // as 124 in all three channels.
                    gray = (0.3 * r + 0.59 * g + 0.11 * b).toInt()
                    // 不透明的灰度像素
                    pixels[x * width + y] = gray or ((gray shl 16) or 0xff000000.toInt() or (gray shl 8))
                }
            }
            bmpGrayscale.setPixels(pixels, 0, width, 0, 0, width, height)
            return bmpGrayscale
        }

        /**
         * Integer mean of the packed pixel ints, used as the threshold in toBitString. Every pixel
         * has the same opaque alpha byte, so comparing packed values orders pixels by their RGB
         * bytes.
         */
        private fun averagePixel(bitmap: Bitmap): Int {
            var avgPixel = 0
            var height: Int
            var width: Int
            val bmpThumb = bitmap
            height = bmpThumb.height
            width = bmpThumb.width
            var pixelAll = 0
            val pixels = IntArray(width * height)
            bmpThumb.getPixels(pixels, 0, width, 0, 0, width, height)
            for (p in pixels) {
                pixelAll += p
            }
            avgPixel = pixelAll / pixels.size
            return avgPixel

        }

        /**
         * Emits 1 for each pixel at or above the mean and 0 otherwise, row by row, so 8x8 input
         * gives 64 characters.
         */
        private fun toBitString(bitmap: Bitmap, avgPixel: Int): String {
            val sb = StringBuilder()
            val width = bitmap.width
            val height = bitmap.height
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            var i = 0
            val rows = height
            while (i < rows) {
                var j = 0
                val cols = width
                while (j < cols) {
                    if (pixels[i * width + j] >= avgPixel) {
                        pixels[i * width + j] = 1
                    } else {
                        pixels[i * width + j] = 0
                    }
                    sb.append(pixels[i * width + j])
                    j++
                }
                i++
            }
            return sb.toString()
        }

        /**
         * Rejects null, empty input and lengths not divisible by 8. It then turns each group of
         * four bits into one hex digit, most significant bit first: 1011 is 8+0+2+1 = 11, written
         * b.
         */
        private fun binaryToHex(binStr: String?): String? {
            if (binStr == null || binStr == "" || binStr.length % 8 != 0) {
                return null
            }
            val sb = StringBuilder()
            var indx = 0
            while (indx < binStr.length) {
                var sum = 0
                for (i in 0..3) {
                    // Infix shl binds more loosely than minus, so the shift is 3 - i, which
                    // weights the four bits 8, 4, 2 and 1.
                    sum += (binStr.substring(indx + i, indx + i + 1).toInt() shl 4 - i - 1)
                }
                sb.append(Integer.toHexString(sum))
                indx += 4
            }
            return sb.toString()
        }

        /**
         * Decodes a raw resource at two bytes per pixel. use closes the stream even when decoding
         * throws, and a null result from decodeStream is passed through.
         */
        fun loadRawBitmap(mContext: Context, resourcesId: Int): Bitmap? {
            val opt = BitmapFactory.Options()
            // 指定解码的配置: 每个像素2byte
            opt.inPreferredConfig = Bitmap.Config.RGB_565
            // 设置资源可以清除
            opt.inPurgeable = true
            // 设置资源可以被交换
            opt.inInputShareable = true
            // 解码当前这个文件
            // 获取一个原生文件读取流
            val `is` = mContext.resources.openRawResource(resourcesId)
            return `is`.use { BitmapFactory.decodeStream(it, null, opt) }
        }

    }

}
