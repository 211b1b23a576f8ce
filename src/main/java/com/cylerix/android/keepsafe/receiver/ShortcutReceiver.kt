/*
 * Reports a shortcut-created success event followed by the default report for every broadcast it
 * receives, ignoring both the context and the intent.
 */
package com.cylerix.android.keepsafe.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cylerix.android.keepsafe.statistics.UpEventUtil

class ShortcutReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        UpEventUtil.reportEvent("GameAcceleration_CreateShortcut_Success")
        UpEventUtil.reportDefault()
    }
}
