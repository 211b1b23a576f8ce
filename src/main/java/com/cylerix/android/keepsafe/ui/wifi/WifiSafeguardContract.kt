package com.cylerix.android.keepsafe.ui.wifi

/** The Wi-Fi safety page and the presenter that checks the connected network. */
interface WifiSafeguardContract {
    interface View {
        fun stopScanAnimation()
        /** No risk found. */
        fun showSafeResult()
        /** The user asks to act on a risk of [type] (change network). */
        fun onRiskFound(type: Int)
        /** [noCount] risks found. */
        fun showRiskCount(noCount: Int)
        /** Ask whether to disconnect; [dangerType] picks the text (4 open, 5 weak key, 7 ARP spoofing, 8 DNS). */
        fun showDangerDialog(dangerType: Int)
        fun onExitRequested()
        fun setScanAnimating(animating: Boolean)
        fun setSafeScanVisible(visible: Boolean)
        /** A speed sample, bytes per second. */
        fun onSpeedUpdate(speed: Long)
        /** The final speed of a test. */
        fun onSpeedResult(maxSpeed: Long)
    }

    interface Presenter {
        fun startScanning()
        fun stopScanning()
        fun requestSpeedTest()
        fun openSpeedPage()
        fun getMaxSpeed(): Long
    }
}
