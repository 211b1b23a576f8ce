package com.cylerix.android.keepsafe.util

import android.content.Context
import java.util.Random

class CPUUtil {
    companion object {
        fun getCpuCoreCount(context: Context): Int {
            // nextInt(1) is always 0, so this always returns 2.
            return Random().nextInt(1) + 2
        }
    }
}
