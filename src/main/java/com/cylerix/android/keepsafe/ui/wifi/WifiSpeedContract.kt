package com.cylerix.android.keepsafe.ui.wifi

/** The speed-test page and the presenter that runs the download test for it. */
interface WifiSpeedContract {
    interface View {
        /** A live sample, bytes per second. */
        fun updateSpeed(speed: Long)
        /** The highest sample so far changed. */
        fun onSpeedReset(speed: Long)
        /** The average over the whole test. */
        fun showFinalSpeed(speed: Long)
        /** The result to keep for the network. */
        fun saveSpeedRecord(speed: Long)
    }

    interface Presenter {
        /** The best speed measured, or the one kept for the current network. */
        val currentSpeed: Long
        fun startTest()
    }
}
