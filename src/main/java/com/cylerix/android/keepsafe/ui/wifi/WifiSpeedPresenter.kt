/*
 * Connects a SpeedTestUtil to the speed screen: the utility is created lazily on first use, and
 * its callbacks are forwarded to the view held through viewRef, doing nothing once that view is
 * gone.
 */
package com.cylerix.android.keepsafe.ui.wifi

import android.content.Context

import com.cylerix.android.keepsafe.util.SpeedTestUtil
import com.skyunion.android.base.BasePresenter
import com.skyunion.android.base.IBaseLifecycleView

class WifiSpeedPresenter(context: Context?, view: WifiSpeedContract.View?) :
    BasePresenter<WifiSpeedContract.View>(context, view as IBaseLifecycleView?),
    WifiSpeedContract.Presenter, SpeedTestUtil.OnSpeedCallBack {
    private var speedTestUtil: SpeedTestUtil? = null

    override val currentSpeed: Long
        get() {
            ensureSpeedTestUtil()
            return speedTestUtil?.savedMaxSpeed ?: 0L
        }

    override fun startTest() {
        ensureSpeedTestUtil()
        speedTestUtil?.startTest()
    }

    private fun ensureSpeedTestUtil() {
        if (speedTestUtil == null) {
            speedTestUtil = SpeedTestUtil(mContext, this)
        }
    }


    override fun onMaxSpeedChanged(speed: Long) {
        viewRef?.get()?.onSpeedReset(speed)
    }

    override fun onSpeedChanged(speed: Long) {
        viewRef?.get()?.updateSpeed(speed)
    }

    /**
     * The average speed is what gets displayed, while only the final speed is passed on for
     * saving.
     */
    override fun onAverageSpeed(speed: Long) {
        viewRef?.get()?.showFinalSpeed(speed)
    }

    override fun onFinalSpeed(speed: Long) {
        viewRef?.get()?.saveSpeedRecord(speed)
    }

}
