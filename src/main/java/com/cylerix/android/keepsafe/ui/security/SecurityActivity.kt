/*
 * Runs a device security scan, then lets the user work through the reported items in an expandable
 * list grouped under risk, safe and ignored labels. The scan view calls back into onScanFinished,
 * which builds the label tree in the adapter. Repair and ignore actions come from list buttons or
 * from the one-key SafeCheckDialog flow, and they move items between labels through markHandled,
 * markIgnored and moveSecurityToLabel. Each move recounts the risk group, and once it is empty the
 * page goes on to an achievement dialog, an interstitial or the result page, where native, reward
 * and bonus views appear after short delays. Shared state lives in the adapter's flat data, the
 * counters fixedCount and ignoredCount, several flags and SPHelper preferences, while RxBus
 * subscriptions from initListener feed ad, reward and uninstall events back into the same flow.
 */
package com.cylerix.android.keepsafe.ui.security

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.transition.Fade
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.skyunion.bonus.ui.video.TaskDoneDialog
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.SafeApplication
import com.cylerix.android.keepsafe.adapter.SecurityAdapter
import com.cylerix.android.keepsafe.command.AppInstallCommand
import com.cylerix.android.keepsafe.command.BannerAdSuccessCommand
import com.cylerix.android.keepsafe.command.JumpToTabCommand
import com.cylerix.android.keepsafe.command.RewardADCommand
import com.cylerix.android.keepsafe.command.RewardAdSuccessCommand
import com.cylerix.android.keepsafe.command.SecurityAdCloseCommand
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.data.SecurityLabel
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.UserEventUtil
import com.cylerix.android.keepsafe.statistics.event.SecurityCheckEvent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.AchievementDialog
import com.cylerix.android.keepsafe.ui.dialog.SafeCheckDialog
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.ui.permission.DangerousPermissionsActivity
import com.cylerix.android.keepsafe.ui.wifi.WifiSafeguardActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AchievementHelper
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.BonusUtils
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.cylerix.android.keepsafe.util.HomeGuideUtils
import com.cylerix.android.keepsafe.util.RemoteConfigUtils
import com.cylerix.android.keepsafe.util.SafeBackgroundUtils
import com.cylerix.android.keepsafe.util.SecurityScanUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.TransitionHelper
import com.cylerix.android.keepsafe.util.hasBackgroundPopupPermission
import com.cylerix.android.keepsafe.util.transition.Scale
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsafe.widget.ResultRecommendView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.syvitia.common.DisplayUtil
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.ClipBoardUtil
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.NetworkUtils
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper
import com.skyunion.android.base.utils.statusbar.StatusBarUtil
import com.yanzhenjie.permission.RationaleListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_security.*

class SecurityActivity : BaseActivity(), SecurityScanView.OnScanCallBack {

    // Kept as a field so the dialog outlives the call; showSafeCheckDialog builds a new instance
    // each time it gets past its checks.
    private var safeCheckDialog: SafeCheckDialog? = null
    // True while the auto-start request from handleRealtimeProtect is open; showSafeCheckDialog
    // returns early during that time, so two prompts do not overlap.
    private var cleanPermissionPending = false
    // Whether the last showRewardAd call reported the reward ad as shown.
    private var rewardAdShown = false
    // Set when the result native ad is attempted; if it is still false in onDestroy, an ad error
    // is reported for that placement, so each visit reports the placement once.
    private var resultAdRequested = false
    // Set by the first one-key tap; until then showSafeCheckDialog returns at once, so actions
    // from list buttons do not chain into dialogs.
    private var oneKeyHandleRequested = false
    // The last item passed to handleRepair or handleIgnore; onResume and the uninstall
    // subscription check it to decide whether it has since been handled.
    private var currentSecurity: Security? = null
    // Its data holds label headers and, after expandAll, their child items in one flat list, so
    // positions in it mix both kinds.
    private val adapter = SecurityAdapter()

    // Read once when the activity is created; later writes to Constants.from, such as the one in
    // repair type 2, do not change it. It is appended to many event names.
    private var pageSource = Constants.from

    // Starts the scan with this activity as the callback, so onScanFinished runs when the scan
    // completes.
    override fun initViews() {
        scan_view?.startScan(this)
    }

    // Prepares the page before the scan result arrives: the result container is made transparent,
    // interstitial and reward ads are loaded and reported as started, and the title text is chosen
    // from remote config.
    override fun initView(bundle: Bundle?) {
        StatusBarUtil.setColor(this, resources.getColor(R.color.color_bg))
        vgResult.alpha = 0f
        AdManager.retryRewardAd()
        AdManager.loadInterstitialAd2()
        AdManager.loadRewardAd2()
        AdManager.reportAdActivityStart(AdManager.UNIT_INTERSTITIAL)
        AdManager.reportAdActivityStart(AdManager.UNIT_REWARD)
        // Records that the security page has now been opened.
        SPHelper.getInstance().putBoolean("is_first_to_security", false)
        UserEventUtil.logSubBehavior("SUM_Virus_Use", pageSource)
        titleBar.visibility = View.GONE
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.color_bg)))
        tv_back.setOnClickListener { finish() }
        if (RemoteConfigUtils.isVirusScanEnabled()) {
            tv_toolbar_title.setText(R.string.safety_txt_Virusscan)
        } else {
            tv_toolbar_title.setText(R.string.Noticebar_Safety_Detection)
        }
        setupTransitions()
        AdManager.preloadAd(this)
        recordUserEvent("Safety_Scanning_Show")
    }

    // On Lollipop and later the window enters with a Scale on the scan view combined with a Fade;
    // older versions keep the default transition.
    private fun setupTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionHelper.setTransitionGroupRecursive(findViewById<View>(R.id.scan_view), false)
            val scaleTransition = Scale()
            scaleTransition.addTarget(R.id.scan_view)
            val transitionSet = TransitionSet()
            transitionSet.addTransition(scaleTransition)
            transitionSet.addTransition(Fade())
            window.enterTransition = transitionSet
        }
    }

    // Set once the scan result is shown; onBackPressed then finishes directly instead of using the
    // default back handling.
    private var scanFinished = false
    // The count text in the list header; it stays null until onScanFinished inflates the header,
    // and updateCountText skips it while null.
    private var countView: TextView? = null
    // True until the first call of showAchievementOrResult, the only call that may show the
    // achievement dialog or the interstitial; onDestroy reports an interstitial error if that call
    // never happened.
    private var firstCheckPending = true
    // Cleared only in refreshScanState when the scan finds no risks; it decides whether the bottom
    // button starts the one-key flow or goes straight to the result.
    private var hasUnhandledRisks = true
    // Logs a show event per risk type, then builds the adapter data as up to three labels in risk,
    // safe, ignored order, each added only when its input list is non-empty. Example: two risks,
    // no safe items and one ignored item give [Label 0, r1, r2, Label 2, i1] after expandAll. The
    // safe label keeps only types 10003, 10004 and 10005, and it is added whenever safeList is
    // non-empty, even if that filter leaves it without sub items.
    override fun onScanFinished(riskList: MutableList<Security>, safeList: MutableList<Security>, ignoreList: MutableList<Security>) {
        for (security in riskList) {
            when (security.type) {
                10, 10001, 10003 -> recordUserEvent("")
                -1 -> recordUserEvent("Safety_ListItem_Protect_Show")
                0 -> recordUserEvent("Safety_ListItem_Root_Show")
                1 -> recordUserEvent("Safety_ListItem_USB_Show")
            }
        }
        recordUserEvent("Safety_List_Show")
        scanFinished = true
        SPHelper.getInstance().putLong("last_scan_security_use_time", System.currentTimeMillis())
        UpEventUtil.logBaseEvent(SecurityCheckEvent(riskList))
        val entities = mutableListOf<MultiItemEntity>()
        // label types: 0 = risk, 1 = safe, 2 = ignored
        if (riskList.isNotEmpty()) {
            val risk = SecurityLabel(0)
            risk.subItems = riskList
            entities.add(risk)
        }
        if (safeList.isNotEmpty()) {
            val finalSafeList = safeList.filter { it.type == 10003 || it.type == 10004 || it.type == 10005 }
            val safe = SecurityLabel(1)
            safe.subItems = finalSafeList
            entities.add(safe)
        }
        if (ignoreList.isNotEmpty()) {
            val ignore = SecurityLabel(2)
            ignore.subItems = ignoreList
            entities.add(ignore)
        }
        SPHelper.getInstance().putInt("security_count", riskList.size)

        adapter.setNewData(entities)
        val headerView = LayoutInflater.from(this).inflate(R.layout.layout_security_no_header, null)
        countView = headerView.findViewById(R.id.tv_count)
        // The header is added after setNewData, and expandAll then flattens every label's sub
        // items into the data list; moveSecurityToLabel and the child click handler look items up
        // by their positions in that list.
        adapter.addHeaderView(headerView)
        adapter.expandAll()
        refreshScanState()
        Constants.overToHomeFunction = "Safety"
        Constants.overToHomeFlag = "Safety"
    }

    // Decides what follows once no risks remain or the user taps the finished button. Only the
    // first call may show the achievement dialog or an interstitial, and later calls go straight
    // to showResultPage. When the interstitial is reported, ready and shown, the result page is
    // not opened here; a SecurityAdCloseCommand received by the subscription in initListener opens
    // it. Every failed step falls back to showResultPage.
    private fun showAchievementOrResult() {
        if (!firstCheckPending) {
            showResultPage()
        } else {
            firstCheckPending = false
            if (AchievementHelper.isEnabled()) {
                AchievementDialog().show(supportFragmentManager, AchievementDialog::class.java.name)
                showResultPage()
            } else {
                if (!AdManager.reportAdShow(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_SECURITY_I)) {
                    showResultPage()
                    return
                }
                if (!AdManager.isAdReady(AdManager.UNIT_INTERSTITIAL)) {
                    showResultPage()
                } else if (!AdManager.showInterstitialAd2(ADFrom.PLACE_SECURITY_I)) {
                    showResultPage()
                }
            }
        }
    }

    // With an empty risk group the bottom button shows the complete text and hasUnhandledRisks is
    // cleared, so tapping the button opens the result instead of the one-key dialog.
    private fun refreshScanState() {
        if (getRiskList().isEmpty()) {
            btn_one_key_handle.setText(R.string.whitelist_Complete)
            hasUnhandledRisks = false
        }
        showResultList()
    }

    // Shows the list area at once. After 400 ms the list slides up from a full screen height below
    // into place, the button bar appears when the slide ends, and the scan view is detached from
    // its parent. The adapter is attached before the delay, so the data is already bound when the
    // list becomes visible.
    private fun showResultList() {
        cl_no.visibility = View.VISIBLE
        sc_security_ok?.visibility = View.GONE

        recyclerview.postDelayed({
            ObjectAnimator.ofFloat(recyclerview, View.TRANSLATION_Y, DisplayUtil.getScreenHeight().toFloat(), 0f).apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        fl_btn?.visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationCancel(animation: Animator?) {}

                    override fun onAnimationStart(animation: Animator?) {}
                })
                start()
            }
            // The parent check keeps the removal from running on a scan view that has no ViewGroup
            // parent.
            scan_view?.let {
                if (it.parent is ViewGroup) {
                    scan_view?.visibility = View.GONE
                    (it.parent as ViewGroup).removeView(scan_view)
                }
            }
            recyclerview?.visibility = View.VISIBLE
        }, 400)

        if (SafeApplication.isNewUser()) {
            recordUpEvent("Homepage_newuser_safety_mainpage")
        }

        recordUpEvent("Safety_ScanningResult$pageSource")
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter
        updateCountText()
    }

    // Fills the header with the current risk count, for example 3 when the risk label has three
    // sub items, or 0 when there is no risk label at all.
    private fun updateCountText() {
        countView?.text = getString(R.string.safety_txt_somerisk, getRiskList().size.toString())
        countView?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_bg))
    }

    private var taskDoneDialog: TaskDoneDialog? = null
    // Also called with null from the dialog's dismiss listener, so the next initTaskDoneDialog
    // call builds a new dialog.
    fun setTaskDoneDialog(w: TaskDoneDialog?) {
        taskDoneDialog = w
    }

    fun getTaskDoneDialog(): TaskDoneDialog? {
        return taskDoneDialog
    }

    // Switches from the list to the success area, logs events and stores the completed-scan
    // preferences. Two delayed blocks, both at 1000 ms and both skipped when the page is
    // finishing, then show the native ad and the task done dialog with the bonus view. The
    // recommend view follows after 800 ms.
    private fun showResultPage() {
        if (SafeApplication.isNewUser()) {
            recordUpEvent("Homepage_newuser_safety_overpage")
        }
        recordUserEvent("Safety_Result_Show")
        recordUpEvent("Safety_ScanningResult_Good$pageSource")
        // This event is only logged when pageSource is null or empty.
        if (pageSource.isNullOrEmpty()) {
            recordUpEvent("Safety_Overpage_Show$pageSource")
        }
        recordScanCompleted(true)
        cl_no.visibility = View.GONE
        sc_security_ok?.visibility = View.VISIBLE
        vgResult.alpha = 0f
        vgResult.visibility = View.GONE
        BaseApp.runOnUiThreadDelay({
            if (isFinishing) return@runOnUiThreadDelay
            showResultNativeAd()
        }, 1000)

        // The dialog is created before the delay, so showTaskDoneDialog and the getTaskDoneDialog
        // check have an instance when the block runs.
        initTaskDoneDialog()
        BaseApp.runOnUiThreadDelay({
            if (isFinishing) return@runOnUiThreadDelay
            showTaskDoneDialog()
            if (getTaskDoneDialog() != null) {
                recordUserEvent("Safety_Treasure_Chest_Show")
            }
            recordUserEvent("Safety_Result_Mission_Show")
            // The bonus view is shown only when BonusUtils reports an empty task set; otherwise
            // the block ends after the task dialog.
            if (!BonusUtils.isTaskSetEmpty()) return@runOnUiThreadDelay
            BonusUtils.showBonusView(vg_bonus, "exec_security_scan", object : BonusUtils.Call {
                override fun clickEvent(event: String?) {
                    when (event) {
                        "view_video_ads" -> {
                            recordUserEvent("Safety_Treasure_Open_Click")
                            // With a failed reward ad and no network, a toast replaces the
                            // attempt.
                            if (AdManager.isRewardAdFailed() && !NetworkUtils.isNetworkAvailable(this@SecurityActivity)) {
                                ToastUtils.showToast(com.android.skyunion.bonus.R.string.Subscribe_NoNet)
                                return
                            }
                            showRewardAd()
                            // Marks this reward as started from the bonus view, so a successful
                            // RewardADCommand builds and shows a task done dialog instead of
                            // notifying an existing one.
                            setRewardVideoPending(false)
                        }
                        "client_type_tab_bonus_20200825" -> {
                            recordUserEvent("Safety_Result_Mission_Click")
                            // Posts a JumpToTabCommand for tab 1 and closes this page.
                            RxBus.getInstance().post(JumpToTabCommand(1))
                            finish()
                        }
                    }
                }
            })
        }, 1000)

        showRecommendView()
        BonusUtils.onEventType("exec_security_scan")
        findViewById<FrameLayout>(R.id.ll_tool_bar).setBackgroundResource(R.color.color_bg)
        tv_toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.black))
    }

    // Number of risk items moved to the safe label; checkAllHandled adds it to ignoredCount for
    // the result text.
    private var fixedCount = 0
    // Only a true argument writes anything: task 1 is stored as the last task, security_count is
    // reset to 0 and the completion time is saved. onDestroy passes false, which writes nothing.
    private fun recordScanCompleted(showTip: Boolean) {
        if (showTip) {
            HomeGuideUtils.recordLastTask(1)
            SPHelper.getInstance().putInt("security_count", 0)
            SPHelper.getInstance().putLong("last_scan_security_time", System.currentTimeMillis())
        }
    }

    // Raised by every markIgnored call and lowered when an item outside the risk label is later
    // handled, so it tracks ignores that were not reversed.
    private var ignoredCount = 0

    // Whether the result banner was shown; it guards the retry on BannerAdSuccessCommand and the
    // banner cleanup in onPause.
    private var resultAdShown = false
    fun isResultAdShown(): Boolean {
        return resultAdShown
    }

    // resultAdRequested is set first, so onDestroy reports no error for this placement. The show
    // is reported, the banner is shown into common_native_ad, and when it is shown it fades in
    // over 500 ms.
    private fun showResultNativeAd() {
        resultAdRequested = true
        AdManager.reportAdShow(AdManager.UNIT_REWARD, ADFrom.PLACE_SECURITY_RESULT_N)
        resultAdShown = AdManager.showBannerAd2(ADFrom.PLACE_SECURITY_RESULT_N, common_native_ad)
        if (resultAdShown) {
            common_native_ad.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(common_native_ad, View.ALPHA, 0f, 1f).apply {
                duration = 500
                start()
            }
        }
    }

    // Main-looper handler used for the recommend view delay; onDestroy clears its callbacks, so
    // the block does not run after the page is gone.
    private val handler = Handler(Looper.getMainLooper())
    // After 800 ms fills the recommend view for the security page, passing whether a reward ad is
    // ready at that moment.
    private fun showRecommendView() {
        handler.postDelayed({
            runOnUiThread {
                result_recommend_view?.populate(ResultRecommendView.PageFrom.SECURITY, null, isResultAdReady(), false)
            }
        }, 800)
    }

    // A grant is handled only when its first permission is coarse location: the permission state
    // is logged and the Wi-Fi screen is opened, which now passes its permission check.
    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        if (grantPermissions[0] == Manifest.permission.ACCESS_COARSE_LOCATION) {
            reportLocationPermission()
            openWifiSafeguard()
        }
    }

    private fun reportLocationPermission() {
        UpEventUtil.logProperty("permission_imprecise_location", if (hasCoarseLocationPermission()) "Y" else "N")
    }

    private fun hasCoarseLocationPermission(): Boolean {
        return PermissionsHelper.hasPermissions(this, *arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    private fun requestCoarseLocationPermission(listener: RationaleListener) {
        PermissionsHelper.requestPermissions(this, listener, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    // Without coarse location the permission is requested first; the grant comes back through
    // onPermissionsGranted, which calls this method again. The Wi-Fi screen starts with request
    // code 1000.
    private fun openWifiSafeguard() {
        if (hasCoarseLocationPermission()) {
            val intent = Intent(this@SecurityActivity, WifiSafeguardActivity::class.java)
            startActivityForResult(intent, 1000)
        } else {
            requestCoarseLocationPermission(getRationaleListener())
        }
    }

    // Runs the repair action for one item and remembers it in currentSecurity. Types 0, 3, 4 and
    // unlisted types do nothing beyond that. Types 1, 10 and 10003 open other screens and are
    // checked again in onResume through checkPermissionRisks. Type 11 is moved to the safe label
    // at once, and so is 10003 on some devices.
    private fun handleRepair(q: Security) {
        currentSecurity = q
        indexOfSecurity(q)
        when (q.type) {
            0, 3, 4 -> {
            }
            10001 -> {
                startActivity(Intent(this, SecurityVirusListActivity::class.java))
                recordUpEvent("Safety_ Safety_ Mainpage_Virus_Check")
            }
            -1 -> {
                handleRealtimeProtect(q)
                recordUserEvent("Safety_ListItem_Protect_Open_Click")
            }
            1 -> {
                recordUpEvent("Safety_USB_Restore_Click$pageSource")
                recordUserEvent("Safety_ListItem_USB_Fix_Click")
                PermissionsHelper.openDeveloperOptions(this)
            }
            2 -> {
                recordUpEvent("Safety_Protect_Restore_Click$pageSource")
                recordUpEvent("Safety_Mainpage_WIFIprotect_Click$pageSource")
                // Changes the global source used by the Wi-Fi screen; this page's pageSource is
                // unaffected.
                Constants.from = "_FromSafety"
                openWifiSafeguard()
            }
            10003 -> {
                FloatWindow.statusText = "PermissionManagement_Permission5_GuideLight_Click"
                // Shows a float window guide after 500 ms while background settings open; onResume
                // dismisses it again.
                FloatWindow.showPermissionViewBackPopDelayed(this, 500L)
                SafeBackgroundUtils.openBackgroundSettings(this)
                // Where DeviceUtils.isBackgroundPopupUncheckable() is true, a preference flag is
                // stored and the item is marked handled right away, instead of waiting for the
                // check in onResume.
                if (DeviceUtils.isBackgroundPopupUncheckable()) {
                    SPHelper.getInstance().putBoolean("open_background_pop_permission", true)
                    markHandled(q)
                    recordUpEvent("Safety_Mainpage_backgroundpopup_enable")
                }
            }
            9 -> {
                recordUpEvent("Safety_ Mainpage_Privacyrisk_Check_Click")
                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            }
            8 -> startActivity(Intent(this, DangerousPermissionsActivity::class.java))
            10 -> {
                recordUpEvent("Safety_ Mainpage_apprisk_Check_Click")
                startActivity(Intent(this, SecurityRiskListActivity::class.java))
            }
            11 -> {
                ClipBoardUtil.clearClipboard(this)
                markHandled(q)
                recordUpEvent("Safety_ Mainpage_Clipboard_Click")
            }
            10005 -> {
                // The page finishes before MainActivity starts with mode 31.
                finish()
                val intent = Intent(this@SecurityActivity, MainActivity::class.java)
                intent.putExtra("intent_param_mode", 31)
                startActivity(intent)
            }
        }
    }

    // Moves the item to the ignored label, offers the next risk through showSafeCheckDialog (only
    // during the one-key flow), and stores the current time under a per-type preference key. The
    // move comes first, so the dialog already sees the risk list without this item. Types with no
    // branch are moved but store no time.
    private fun handleIgnore(q: Security) {
        currentSecurity = q
        markIgnored(q)
        showSafeCheckDialog()
        when (q.type) {
            0 -> {
                recordUserEvent("Safety_Root_Ignore_Click$pageSource")
                recordUserEvent("Safety_ListItem_Root_Igore_Click")
                SPHelper.getInstance().putLong("root_ignore_time", System.currentTimeMillis())
            }
            -1 -> {
                recordUserEvent("Safety_ListItem_Protect_Igore_Click")
                SPHelper.getInstance().putLong("time_ignore_time", System.currentTimeMillis())
            }
            1 -> {
                recordUserEvent("Safety_ListItem_USB_Igore_Click")
                SPHelper.getInstance().putLong("adb_ignore_time", System.currentTimeMillis())
            }
            2 -> {
                recordUserEvent("Safety_Mainpage_WIFIprotect_ClickBack$pageSource")
                recordUserEvent("Safety_Protect_Ignore_Click$pageSource")
                SPHelper.getInstance().putLong("wifi_safe_ignore_time", System.currentTimeMillis())
            }
            3 -> {
                recordUserEvent("Safety_WiFi_Ignore_Click$pageSource")
                SPHelper.getInstance().putLong("wifi_pwd_ignore_time", System.currentTimeMillis())
            }
            4 -> {
                recordUserEvent("Safety_Battry_Ignore_Click$pageSource")
                recordUserEvent("Safety_Mainpage_Batteryprotect_Ignore$pageSource")
                SPHelper.getInstance().putLong("battery_ignore_time", System.currentTimeMillis())
            }
            10001 -> SPHelper.getInstance().putLong("VIRUS_ignore_time", System.currentTimeMillis())
            8 -> {
                recordUserEvent("Safety_Privacy_Ignore_Click$pageSource")
                SPHelper.getInstance().putLong("Privacy_ignore_time", System.currentTimeMillis())
            }
            10 -> {
                recordUserEvent("Safety_ Mainpage_apprisk_Ignore")
                SPHelper.getInstance().putLong("APP_IGNORE_TIME", System.currentTimeMillis())
            }
            9 -> {
                recordUserEvent("Safety_ Mainpage_Privacyrisk_Ignore")
                SPHelper.getInstance().putLong("ACCESS_IGNORE_TIME", System.currentTimeMillis())
            }
            10003 -> {
                SPHelper.getInstance().putLong("BACKGROUND_ignore_time", System.currentTimeMillis())
            }
        }
    }

    // checkPermissionRisks runs before super.onResume and the dialog after it, so an item handled
    // in another screen leaves the risk list before the next SafeCheckDialog picks the first
    // remaining risk.
    override fun onResume() {
        checkPermissionRisks()
        FloatWindow.dismissPermissionViewDelayed(this)
        FloatWindow.dismissPermissionViewBackPopDelayed(this)
        FloatWindow.dismissOtherAutoStartPermission(this)
        super.onResume()
        showSafeCheckDialog()
    }

    // Looks only at currentSecurity. Type 1 counts as handled once DeviceUtils.isAdbEnabled()
    // returns false, type 10 once the non-store app count is zero or less, and type 10003 once the
    // device supports the check and the background popup permission is granted. markHandled skips
    // items already in the safe label, so repeated resumes do not count twice.
    private fun checkPermissionRisks() {
        if (!DeviceUtils.isAdbEnabled() && currentSecurity?.type == 1) {
            markHandled(currentSecurity)
        }
        if (SecurityScanUtils.getNonStoreAppCount() <= 0 && currentSecurity?.type == 10) {
            markHandled(currentSecurity)
        }
        if (DeviceUtils.isBackgroundPopupCheckSupported() && currentSecurity?.type == 10003 && hasBackgroundPopupPermission(this)) {
            recordUpEvent("Safety_Mainpage_backgroundpopup_enable")
            markHandled(currentSecurity)
        }
    }

    // Position of the item in the flat adapter data, or -1 when the item is null or not present.
    private fun indexOfSecurity(q: Security?): Int {
        return q?.let(adapter.data::indexOf) ?: -1
    }

    // A risk item (label 0) counts as fixed. An item from the ignored group lowers the ignored
    // count. Both end in label 1; an item already in label 1 is skipped.
    private fun markHandled(security: Security?) {
        // Example: handling a risk item while fixedCount is 2 makes it 3; handling an ignored item
        // while ignoredCount is 1 makes it 0 and leaves fixedCount unchanged.
        if (security == null || security.labelType == 1) return
        if (security.labelType == 0) {
            fixedCount++
            moveSecurityToLabel(security, 1)
        } else {
            ignoredCount--
            moveSecurityToLabel(security, 1)
        }
    }

    // The count rises on every call, whichever label the item comes from.
    private fun markIgnored(security: Security) {
        ignoredCount++
        moveSecurityToLabel(security, 2)
    }

    // Moves the item from its current label group into the group of the given label type
    private fun moveSecurityToLabel(security: Security, labelType: Int) {
        val data = adapter.data
        val labelCount = data.size
        var targetLabelIndex = -1
        // Finds the last label of the target type. Its index is used only to fetch the label
        // object, because removals shift the list and the insert position is recomputed later.
        for (index in 0 until labelCount) {
            val item = data[index]
            if (item is SecurityLabel && item.type == labelType) {
                targetLabelIndex = index
            }
        }
        // Index of the label that owns the item; an out-of-range result leaves everything
        // unchanged, including the item's labelType.
        val sourceLabelIndex = adapter.getParentPosition(security)
        if (sourceLabelIndex < 0 || sourceLabelIndex >= adapter.data.size) return

        val sourceLabel = data[sourceLabelIndex] as SecurityLabel
        val targetLabel = if (targetLabelIndex < 0) null else data[targetLabelIndex] as SecurityLabel
        security.labelType = labelType
        val securityIndex = adapter.data.indexOf(security)
        // Items moved to the safe label are dropped from the list unless their type is 10003,
        // 10004 or 10005, the same types onScanFinished keeps in the safe group.
        if (labelType == 1 && security.type != 10003 && security.type != 10004 && security.type != 10005) {
            sourceLabel.removeSubItem(security)
            adapter.remove(securityIndex)
        } else {
            sourceLabel.removeSubItem(security)
            adapter.remove(securityIndex)
            if (targetLabel == null) {
                // With no label of the target type, a new label holding only this item is appended
                // at the end of the data.
                val mutableList = mutableListOf<MultiItemEntity>(SecurityLabel(labelType).apply {
                    addSubItem(security)
                })
                adapter.addData(mutableList)
            } else {
                targetLabel.addSubItem(security)
                // The item goes right after the label's last child. Example: data [L0, A, B, L2,
                // C] and ignoring A: removing A gives [L0, B, L2, C]; L2 is at 2 and now has 2 sub
                // items, so A is inserted at 4, giving [L0, B, L2, C, A].
                val position = adapter.data.indexOf(targetLabel) + targetLabel.subItems.size
                adapter.addData(position, security)
            }
        }
        // An emptied source label is removed, so getRiskList returns an empty list once the last
        // risk leaves.
        if (sourceLabel.subItems.size == 0) {
            val indexOf = adapter.data.indexOf(sourceLabel)
            adapter.remove(indexOf)
        }
        // A full refresh and re-expansion keep the flat list in step with the label edits; the
        // header count and the all-handled check then run.
        adapter.notifyDataSetChanged()
        adapter.expandAll()
        updateCountText()
        checkAllHandled()
    }

    // Stores the new risk count. When the count is zero, the handled total goes into tvResult and
    // the flow continues with showAchievementOrResult; for example, 2 handled and 1 ignored shows
    // 3. Returns the first remaining risk, or null.
    private fun checkAllHandled(): Security? {
        val riskList = getRiskList()
        SPHelper.getInstance().putInt("security_count", riskList.size)
        val q = riskList.firstOrNull()
        if (q == null) {
            val result = "" + (fixedCount + ignoredCount)
            tvResult.text = getString(R.string.safety_txt_addressed, result)
            showAchievementOrResult()
        }
        return q
    }

    // Returns the sub items of the first label of type 0, or an empty list when no such label
    // exists.
    private fun getRiskList(): List<Security> {
        val data = adapter.data
        for (item in data) {
            if (item is SecurityLabel && item.type == 0) {
                return item.subItems
            }
        }
        return emptyList()
    }

    override fun onDestroy() {
        // Any item of type 10003 still in the list, under any label, stores the background ignore
        // time. Ad placements not yet reported then get an error report, each guarded by its flag
        // so it is sent once.
        val lastRiskLabel = adapter.data
        for (item in lastRiskLabel) {
            if (item is Security && item.type == 10003) {
                SPHelper.getInstance().putLong("BACKGROUND_ignore_time", System.currentTimeMillis())
            }
        }
        recordScanCompleted(false)
        Constants.virusApps?.clear()
        scan_view.releaseScanEngine()
        if (!resultAdRequested) {
            resultAdRequested = true
            AdManager.reportAdError(AdManager.UNIT_REWARD, ADFrom.PLACE_SECURITY_RESULT_N)
        }
        if (firstCheckPending) {
            firstCheckPending = false
            AdManager.reportAdError(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_SECURITY_I)
        }
        super.onDestroy()
        try {
            handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
        BonusUtils.unregisterObserver()
    }

    // Opens SafeCheckDialog for the first remaining risk, but only after a one-key tap and not
    // while the auto-start request is open. handleIgnore, the auto-start callbacks and onResume
    // call this method again, so the dialog steps through the risks one at a time.
    private fun showSafeCheckDialog() {
        if (!oneKeyHandleRequested) {
            return
        }
        // The result flow for an empty risk group is opened by moveSecurityToLabel, not here.
        val q = getRiskList().firstOrNull()
        if (q == null) {
            return
        }
        if (cleanPermissionPending) {
            return
        }
        safeCheckDialog = SafeCheckDialog()
        safeCheckDialog?.setOnTwoClickListener(object : SafeCheckDialog.OnTwoClickListener {
            override fun onRepair(data: Security) {
                recordUpEvent("Safety_Mainpage_OneCilckButton_Pop_Check")
                handleRepair(data)
            }

            override fun onIgnore(data: Security) {
                recordUpEvent("Safety_Mainpage_OneCilckButton_Pop_Ignore")
                handleIgnore(data)
            }
        })
        safeCheckDialog?.setSecurity(q)
        safeCheckDialog?.show(supportFragmentManager, SafeCheckDialog::class.java.name)
    }

    // While the scan found risks, a tap enables the one-key flow and shows the dialog, or does
    // nothing if the risk group is already empty. When the scan found none, the toolbar and status
    // bar switch to the page background colors and the result flow starts.
    fun onOneKeyHandle(view: View) {
        if (hasUnhandledRisks) {
            val riskList = getRiskList()
            if (riskList.isEmpty()) return
            oneKeyHandleRequested = true
            recordUserEvent("Safety_Fix_Click")
            showSafeCheckDialog()
        } else {
            findViewById<FrameLayout>(R.id.ll_tool_bar).setBackgroundResource(R.color.color_bg)
            tv_toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.black))
            tv_back.setImageResource(R.drawable.ic_back_black)
            StatusBarUtil.setColor(this, resources.getColor(R.color.color_bg))
            showAchievementOrResult()
        }
    }

    // cleanPermissionPending holds back the one-key dialog until CleanPermissionHelper answers. A
    // completed check moves the item to the safe label whether it succeeded or not, storing 0 on
    // success and the current time otherwise under time_ignore_time. A cancel stores the time and
    // moves the item to the ignored label. Both paths then offer the next risk.
    private fun handleRealtimeProtect(b: Security) {
        recordUpEvent("Safety_Mainpage_RTprotect_Click")
        cleanPermissionPending = true
        CleanPermissionHelper.requestAutoStart(this@SecurityActivity, object : CleanPermissionHelper.OnUserCheckCallback {
            override fun onUserCheck(success: Boolean) {
                recordUpEvent("Safety_Mainpage_RTprotect_Finish")
                if (!success) {
                    SPHelper.getInstance().putLong("time_ignore_time", System.currentTimeMillis())
                } else {
                    SPHelper.getInstance().putLong("time_ignore_time", 0L)
                    recordUpEvent("Safety_Mainpage_RTprotect_Finish2")
                }
                cleanPermissionPending = false
                markHandled(b)
                showSafeCheckDialog()
            }

            override fun onCancel() {
                cleanPermissionPending = false
                SPHelper.getInstance().putLong("time_ignore_time", System.currentTimeMillis())
                markIgnored(b)
                showSafeCheckDialog()
            }
        })
    }

    private fun isResultAdReady(): Boolean {
        return AdManager.isAdReady(AdManager.UNIT_REWARD)
    }

    // Registers RxBus subscriptions bound to the activity lifecycle, plus the click handler for
    // the list's child views.
    override fun initListener() {
        if (SafeApplication.isNewUser()) recordUpEvent("Homepage_newuser_safety_Scan")

        RxBus.getInstance().toFlowable(SecurityAdCloseCommand::class.java)
                .compose(bindToLifecycle())
                .subscribe { showResultPage() }

        // On an uninstall the package is removed from Constants.virusApps, and once that list is
        // non-null and empty the current item is moved to the safe label. The adapter refreshes on
        // every command, install or not.
        RxBus.getInstance().toFlowable(AppInstallCommand::class.java)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { command ->
                    if (!command.isInstall) {
                        Constants.virusApps?.removeAll { info ->
                            TextUtils.equals(info.packageName, command.packageName)
                        }
                        val appInfoList = Constants.virusApps
                        if (appInfoList != null && appInfoList.size <= 0) {
                            markHandled(currentSecurity)
                        }
                    }
                    adapter.notifyDataSetChanged()
                })

        // Positions index the flat adapter data, so the clicked row is cast to Security; tv_ignore
        // and tv_repair route to the same handlers the dialog uses.
        adapter.setOnItemChildClickListener { _, view, position ->
            var security: Security = adapter.data[position] as Security
            when (view.id) {
                R.id.tv_ignore -> handleIgnore(security)
                R.id.tv_repair -> handleRepair(security)
            }
        }

        // Hides the reward loading view, then on success either notifies the existing task done
        // dialog's dismiss listener, when the reward started from that dialog, or builds and shows
        // a task done dialog.
        RxBus.getInstance().toFlowable(RewardADCommand::class.java)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (isFinishing) return@Consumer
                    hideRewardLoading()
                    if (it.isSuccess) {
                        if (isRewardVideoPending()) {
                            getTaskDoneDialog()?.notifyDismissListener()
                        } else {
                            initTaskDoneDialog()
                            showTaskDoneDialog()
                        }
                    }
                }, Consumer {})

        // Retries the result banner when a banner load succeeds after the first attempt did not
        // show one.
        RxBus.getInstance().toFlowable(BannerAdSuccessCommand::class.java)
                .compose(bindToLifecycle())
                .subscribe(Consumer {
                    if (isFinishing) return@Consumer
                    if (!isResultAdShown()) {
                        showResultNativeAd()
                    }
                }, Consumer {})

        // A reward amount of -1 shows a network error toast and 1 tries the reward ad again in
        // vg_reward; other values only dismiss the loading view.
        RxBus.getInstance().toFlowable(RewardAdSuccessCommand::class.java)
                .compose(bindToLifecycle<RewardAdSuccessCommand>())
                .subscribe(Consumer {
                    if (isFinishing) return@Consumer
                    dismissLoading()
                    when (it.rewardAmount) {
                        -1 -> ToastUtils.showToast(R.string.network_error_desc)
                        1 -> {
                            AdManager.showRewardAd2(ADFrom.PLACE_REWARD_SAFE_RESULT_N, this, vg_reward)
                        }
                        else -> {
                        }
                    }
                }, Consumer {})
    }

    // True when the reward ad was started from the task done dialog and false when started from
    // the bonus view; read by the RewardADCommand subscription.
    private var rewardVideoPending: Boolean = false
    fun setRewardVideoPending(v: Boolean) {
        rewardVideoPending = v
    }

    fun isRewardVideoPending(): Boolean {
        return rewardVideoPending
    }

    // Does nothing when no dialog has been built.
    private fun showTaskDoneDialog() {
        val w = taskDoneDialog ?: return
        w.show(supportFragmentManager, TaskDoneDialog::class.java.name)
    }

    // Builds the dialog only when none exists and keeps it until it is dismissed. Its action runs
    // the same network check as the bonus view, then starts the reward ad with the pending flag
    // set.
    private fun initTaskDoneDialog() {
        if (taskDoneDialog == null) {
            taskDoneDialog = BonusUtils.showTaskDoneDialog("exec_security_scan") {
                if (AdManager.isRewardAdFailed() && !NetworkUtils.isNetworkAvailable(this@SecurityActivity)) {
                    ToastUtils.showToast(com.android.skyunion.bonus.R.string.Subscribe_NoNet)
                    return@showTaskDoneDialog
                }
                setRewardVideoPending(true)
                showRewardAd()
            }
            taskDoneDialog?.setOnDismissListener {
                setTaskDoneDialog(null)
            }
        }
    }

    // With no ready reward ad and no network, only a toast is shown. With no ready ad but a
    // network, a loading view appears while showRewardAd2 tries, and when that call reports the ad
    // shown, the reward loading view is shown.
    private fun showRewardAd() {
        if (!AdManager.isAdReady(AdManager.UNIT_REWARD) && !NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(com.android.skyunion.bonus.R.string.Subscribe_NoNet)
            return
        }
        if (!AdManager.isAdReady(AdManager.UNIT_REWARD) && NetworkUtils.isNetworkAvailable(this)) {
            showLoading()
        }
        rewardAdShown = AdManager.showRewardAd2(ADFrom.PLACE_REWARD_SAFE_RESULT_N, this, vg_reward)
        if (rewardAdShown) {
            showRewardLoading()
        }
    }

    // Once the scan result is shown, back closes the page directly.
    override fun onBackPressed() {
        if (scanFinished) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    // The banner is destroyed only when the page is finishing and the result banner was shown.
    override fun onPause() {
        super.onPause()
        if (isFinishing && resultAdShown) {
            AdManager.destroyAds(AdManager.UNIT_BANNER)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_security

    override fun initData() {}

    companion object
}
