/*
 * Stores the call-reject on/off switch and a running total of rejected calls in SPHelper
 * preferences. It decides whether a call may be rejected from that switch plus a live check of the
 * contact and call permissions.
 */
package com.cylerix.android.rejectcall.utils

import com.qw.soul.permission.SoulPermission
import com.skyunion.android.base.utils.SPHelper

object RejectConfigUtils {

    fun isRejectOpen(): Boolean = SPHelper.getInstance().getBoolean("isRejectOpen", false)

    fun enableReject() {
        SPHelper.getInstance().putBoolean("isRejectOpen", true)
    }

    fun disableReject() {
        SPHelper.getInstance().putBoolean("isRejectOpen", false)
    }

    // Rejecting needs both contact and call permissions granted and the switch turned on.
    fun canRejectCall(): Boolean {
        return SoulPermission.getInstance().checkPermissions("android.permission.READ_CONTACTS", "android.permission.CALL_PHONE").all { it.isGranted } && isRejectOpen()
    }

    fun getAllRejectCount(): Int {
        return SPHelper.getInstance().getInt("ALL_REJECT", 0)
    }

    fun incrementAllRejectCount() {
        // Starts from 0 when nothing is stored yet, so the first call stores 1.
        SPHelper.getInstance().putInt("ALL_REJECT", getAllRejectCount() + 1)
    }
}
