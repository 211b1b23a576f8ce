/*
 * Gates the bonus features; the check always passes.
 */
package com.cylerix.android.keepsafe.util

class CheckingUtils {
    companion object {
        fun isCheckEnabled(): Boolean {
            return true
        }
    }

}
