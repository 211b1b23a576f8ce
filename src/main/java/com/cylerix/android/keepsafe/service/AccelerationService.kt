package com.cylerix.android.keepsafe.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Deep clean helper. While a deep clean runs (phone boost, CPU cooler, battery saver open the
 * app-details page of each chosen app), this accessibility service presses the page's
 * "Force stop" button and then the "OK" of the confirmation dialog.
 */
class AccelerationService : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (!deepCleaning || event == null) return
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED &&
            event.eventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) return
        val root = rootInActiveWindow ?: return
        handle(root)
    }

    /** Clicks "Force stop" when it is enabled, else the dialog's confirm button. Returns what it clicked. */
    fun handle(root: AccessibilityNodeInfo): String? {
        for (label in FORCE_STOP_LABELS) {
            val node = findClickable(root, label) ?: continue
            if (node.isEnabled) {
                node.performAction(AccessibilityNodeInfo.ACTION_CLICK)
                return label
            }
        }
        for (label in CONFIRM_LABELS) {
            val node = findClickable(root, label) ?: continue
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK)
            performGlobalAction(GLOBAL_ACTION_BACK)
            return label
        }
        return null
    }

    private fun findClickable(root: AccessibilityNodeInfo, text: String): AccessibilityNodeInfo? {
        for (node in root.findAccessibilityNodeInfosByText(text)) {
            var n: AccessibilityNodeInfo? = node
            while (n != null && !n.isClickable) n = n.parent
            if (n != null) return n
        }
        return null
    }

    override fun onInterrupt() {
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        @JvmField val FORCE_STOP_LABELS = arrayOf("Force stop", "FORCE STOP", "强行停止", "結束運作")
        @JvmField val CONFIRM_LABELS = arrayOf("OK", "Force stop", "确定", "確定")

        @Volatile
        private var deepCleaning = false
        @Volatile
        var instance: AccelerationService? = null
            private set

        /** On while the deep clean opens the app-details pages one after another. */
        @JvmStatic
        fun setDeepCleaning(on: Boolean) {
            deepCleaning = on
        }

        @JvmStatic
        fun isDeepCleaning(): Boolean = deepCleaning
    }
}
