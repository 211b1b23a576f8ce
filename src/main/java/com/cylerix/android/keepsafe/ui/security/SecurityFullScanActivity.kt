/*
 * Runs a full-device scan screen and sends its result to the risk-file list. initView builds a
 * stop-confirmation dialog, queues startScan on the scan view and preloads an interstitial.
 * initListener registers the finish callback, which logs events and goes through openResultWithAd
 * to RiskFileActivity, closing this screen. shouldShowAd is cleared only on that result path, so
 * onDestroy loads a full-screen ad only when the screen is destroyed before a result was routed.
 * Back presses open the dialog while the scan animation is incomplete.
 */
package com.cylerix.android.keepsafe.ui.security

import android.os.Bundle
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.service.RiskFile
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.common.dialog.CommonDialog
import com.skyunion.android.base.utils.L

class SecurityFullScanActivity : BaseActivity() {

    private var scanStopDialog: CommonDialog? = null
    /**
     * Starts true and is set false only in openResultWithAd or once onDestroy has used it.
     */
    private var shouldShowAd = true

    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_security_full_scan
    }

    override fun initExtra() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        requestPermission()
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.home_txt_discscan)

        scanStopDialog =
            CommonDialog(
                getString(com.android.skyunion.bonus.R.string.InterruptScanCheckContent),
                getString(com.android.skyunion.bonus.R.string.InterruptScan),
                getString(com.android.skyunion.bonus.R.string.permission_cancel),
                {
                    recordUpEvent("FullScan_Scan_Stop")
                    val scanView = findViewById<SecurityFullScanView>(R.id.scan_view)
                    // When risk files were already found, the view is told to cancel and the
                    // screen stays open; with none, the screen closes.
                    if (scanView.hasRiskFiles()) {
                        scanView.cancelScan()
                    } else {
                        finish()
                    }
                },
                {
                    findViewById<SecurityFullScanView>(R.id.scan_view).run {
                        // The second button resumes scanning; canContinue must be set back to true
                        // because onBackPressed clears it.
                        canContinue = true
                        startFileScan()
                    }
                })
        // post queues the start on the view's message queue, so it runs after initView has
        // returned.
        findViewById<SecurityFullScanView>(R.id.scan_view).post {
            findViewById<SecurityFullScanView>(R.id.scan_view).startScan()
        }
        AdManager.loadInterstitialFull(this)
        AdManager.showAdsBySid(AdManager.UNIT_INTERSTITIAL)
    }

    override fun initData() {
    }

    override fun initListener() {
        findViewById<SecurityFullScanView>(R.id.scan_view).setScanCallBack(object : SecurityFullScanView.OnScanCallBack {
            override fun onScanFinished(riskFiles: List<RiskFile>?) {
                recordUpEvent("FullScan_Scan_Over")
                // The safe-call comparison skips the virus event for both a null list and an empty
                // one.
                if (riskFiles?.isNotEmpty() == true) {
                    recordUpEvent("FullScan_Scan_FindVirus")
                }
                openResultWithAd(riskFiles)
            }
        })
    }

    private fun openResultWithAd(riskFiles: List<RiskFile>?) {
        BaseApp.runOnUiThread {
            shouldShowAd = false
            // Every branch opens the result list; only when an ad may show and is ready is
            // showRewardAd also called, after the result screen has been started.
            if (!AdManager.canShowAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_SECURITY_FULL_I)) {
                openRiskFileList(riskFiles)
            } else {
                if (AdManager.isRewardReady(AdManager.UNIT_INTERSTITIAL)
                ) {
                    L.debug("TrashClean showAds Interstitial ")
                    openRiskFileList(riskFiles)
                    AdManager.showRewardAd(ADFrom.PLACE_SECURITY_FULL_I)
                } else {
                    openRiskFileList(riskFiles)
                }
            }
        }
    }

    private fun openRiskFileList(riskFiles: List<RiskFile>?) {
        // finish comes first, but this activity is still a valid context for the start call that
        // follows.
        finish()
        // 结果页
        RiskFileActivity.start(this, ArrayList<RiskFile>(riskFiles!!))
    }

    override fun onDestroy() {
        // The flag is cleared before loading so this load happens at most once.
        if (shouldShowAd) {
            shouldShowAd = false
            AdManager.loadFullScreenAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_SECURITY_FULL_I)
        }
        super.onDestroy()
        findViewById<SecurityFullScanView>(R.id.scan_view).also {
            it?.releaseEngine()
        }
    }

    override fun onBackPressed() {
        if (scanStopDialog!!.isShowing()) {
            super.onBackPressed()
        } else {
            // The dialog appears only while the activity is not finishing and the scan animation
            // has not completed; otherwise back behaves normally.
            if (!isFinishing && !findViewById<SecurityFullScanView>(R.id.scan_view)?.animateComplete!!) {
                scanStopDialog!!.show(supportFragmentManager, className)
            } else {
                super.onBackPressed()
            }
            // Cleared after either branch, so a later dialog continue click is needed to set it
            // again.
            findViewById<SecurityFullScanView>(R.id.scan_view).canContinue = false
        }
    }
}
