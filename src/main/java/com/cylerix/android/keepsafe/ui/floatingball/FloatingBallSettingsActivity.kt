/*
 * Shows a floating-ball settings screen, or a permission checklist when the grants it needs are
 * missing, and picks between them on every resume. The checklist reads missing grants from
 * getMissingPermissions and sends the user to system settings screens in a fixed order: background
 * pop-up, then overlay, then usage access. While the user is away, an RxJava interval checks each
 * second for the grant, opens the next screen and finally relaunches this activity. The single
 * pendingCheck subscription is disposed on return, on any activity result and on destroy. The
 * settings view keeps two switches in preferences and posts InitFloatBallCommand on the RxBus
 * after each change.
 */
package com.cylerix.android.keepsafe.ui.floatingball

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.command.InitFloatBallCommand
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.ui.dialog.RemindFloatBallDialog
import com.cylerix.android.keepsafe.util.getMissingPermissions
import com.cylerix.android.keepsafe.util.hasBackgroundPopupPermission
import com.cylerix.android.keepsafe.util.hasAllPermissions
import com.cylerix.android.keepsafe.util.openBackgroundPopSettings
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.DeviceUtils
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_floating_ball_settings.*
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class FloatingBallSettingsActivity : BaseActivity() {

    companion object

    /**
     * Non-null only while the background pop-up confirmation dialog is up; its dismiss listener
     * clears it, so a second tap on the open button cannot stack another dialog.
     */
    private var confirmDialog: PermissionUserConfirmDialog? = null
    /**
     * Handle to the current one-second permission poll; disposePendingCheck stops it and nulls it,
     * and each new poll replaces the reference.
     */
    private var pendingCheck: Disposable? = null
    /**
     * Built in initSwitches, so showRemindDialog can only run after the settings layout has been
     * shown; the ball switch's listener is its only caller.
     */
    private lateinit var remindFloatBallDialog: RemindFloatBallDialog
    /**
     * Both switch states are read from preferences once, when the activity is constructed, and
     * default to on; later changes are written back under the same keys.
     */
    private var floatBallShown = SPHelper.getInstance().getBoolean("open_float_ball_switch", true)
    private var onlyDesktop = SPHelper.getInstance().getBoolean("open_float_ball_only_desk", true)
    private var placeholder = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_floating_ball_settings
    }

    override fun initView(savedInstanceState: Bundle?) {
        hasStoragePermission()
        titleBar.setSubPageTitle(R.string.Sidebar_HomeBall)
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    /**
     * The layout choice is made again on every resume, so coming back from any system settings
     * screen refreshes the checklist or switches to the settings view.
     */
    override fun onResume() {
        super.onResume()
        L.log("FloatingBall onResume")
        // Once the ball has been initialised before, on API 21+ the settings stay visible without
        // the overlay grant, as long as usage stats and the background pop-up setting hold. Otherwise
        // everything in hasAllPermissions is required, or the checklist is shown.
        if (SPHelper.getInstance().getBoolean("init_float_ball", false)
            && Build.VERSION.SDK_INT >= 21
            && !PermissionsHelper.hasPermissions(
                this,
                Manifest.permission.SYSTEM_ALERT_WINDOW
            )
            && PermissionsHelper.hasUsageStatsPermission(BaseApp.getInstance().getContext())
            && hasBackgroundPopupPermission(this)
        ) {
            showSettingsLayout()
        } else if (hasAllPermissions(this)) {
            showSettingsLayout()
        } else {
            showPermissionLayout()
        }
        // After the layout is chosen, FloatWindow's permission views for usage access and
        // background pop-up are both dismissed with a delay.
        FloatWindow.dismissPermissionViewDelayed(this)
        FloatWindow.dismissPermissionViewBackPopDelayed(this)

    }

    override fun initExtra() {
    }

    /**
     * Records its analytics event on every resume that lands here, not once, and then rebinds both
     * switches through initSwitches.
     */
    private fun showSettingsLayout() {
        recordUpEvent("HomeBall_Permission_Show")
        layoutSettings.visibility = View.VISIBLE
        layoutPermission.visibility = View.GONE
        initSwitches()
    }

    /**
     * Like showSettingsLayout, records its event on every resume that lands here, then rebuilds
     * the checklist rows and their listeners.
     */
    private fun showPermissionLayout() {
        recordUpEvent("HomeBall_NonePermission_Show")
        layoutSettings.visibility = View.GONE
        layoutPermission.visibility = View.VISIBLE
        updatePermissionItems()
    }

    /**
     * Builds every row from one snapshot of missing grants and rebinds all click listeners. The
     * open button captures that snapshot, so it acts on the grants missing at the last refresh,
     * not at click time. The overlay and usage rows switch their icon, label and colour between
     * opened and unopened.
     */
    private fun updatePermissionItems() {
        val missing = getMissingPermissions(this)
        // "BACKGROUND_POP" is a name returned by getMissingPermissions, not a Manifest constant.
        // This row is shown while the grant is missing and hidden once it holds.
        if (missing.contains("BACKGROUND_POP")) {
            layout_bgPop.visibility = View.VISIBLE
        } else {
            layout_bgPop.visibility = View.GONE
        }
        if (missing.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            ic_alertWin.setImageResource(R.drawable.ic_hoverball_01)
            switch_alertWin.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Unopened)
            switch_alertWin.setTextColor(resources.getColor(R.color.t4))
        } else {
            ic_alertWin.setImageResource(R.drawable.ic_hoverball_02)
            switch_alertWin.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Opened)
            switch_alertWin.setTextColor(resources.getColor(R.color.t3))
        }
        if (missing.contains(Manifest.permission.PACKAGE_USAGE_STATS)) {
            ic_usage.setImageResource(R.drawable.ic_authority_3a)
            switch_usage.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Unopened)
            switch_usage.setTextColor(resources.getColor(R.color.t4))
        } else {
            ic_usage.setImageResource(R.drawable.ic_authority_3b)
            switch_usage.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Opened)
            switch_usage.setTextColor(resources.getColor(R.color.t3))
        }
        btnOpen.setOnClickListener {
            recordUpEvent("HomeBall_NonePermission_Open_Show")
            handleMissingPermissions(missing)
        }
        layout_bgPop.setOnClickListener {
            recordUpEvent("HomeBall_HoutaiPermission_Click")
            openBackgroundPopSettings(this)
            // FloatWindow's background pop-up view is posted 500 ms after the settings screen is
            // started, not at once.
            BaseApp.postDelayed(Runnable {
                FloatWindow.showPermissionViewBackPop(this)
            }, 500)
        }
        layout_alertWin.setOnClickListener {
            recordUpEvent("HomeBall_XuanfuPermission_Click")
            // Request code 101 marks the overlay screen, later closed by finishActivity(101).
            // Unlike the open button, tapping this row starts no poll.
            PermissionsHelper.requestOverlayPermission(
                this,
                101,
                false
            )
        }
        // Request code 102 marks the usage access screen, matched later by finishActivity(102) in
        // the polls.
        layout_usage.setOnClickListener {
            recordUpEvent("HomeBall_AppPermission_Click")
            PermissionsHelper.openUsageAccessSettings(this, 102)
            BaseApp.postDelayed(Runnable {
                FloatWindow.showPermissionView(this)
            }, 500)
        }
    }

    /**
     * Acts only on the first missing grant in priority order (background pop-up, overlay, usage
     * access) and starts a poll for it; later grants are reached by the poll chaining to them.
     * Example: missing = [SYSTEM_ALERT_WINDOW, PACKAGE_USAGE_STATS] takes the overlay branch, and
     * once overlay is granted the poll opens usage access.
     */
    private fun handleMissingPermissions(missing: ArrayList<String>) {
        if (missing.contains("BACKGROUND_POP")) {
            openBackgroundPopSettings(this)
            BaseApp.postDelayed(Runnable {
                FloatWindow.showPermissionViewBackPop(this)
            }, 500)

            //后台弹窗的手机需要使用弹框
            if (DeviceUtils.isBgPopLegacyDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || DeviceUtils.isBgPopConfirmDevice()
            ) {
                if (confirmDialog == null) {
                    confirmDialog = PermissionUserConfirmDialog()
                    confirmDialog?.highlightContent3Desc()
                    confirmDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                        confirmDialog = null
                    })
                    if (!this.isFinishing) {
                        confirmDialog?.show(supportFragmentManager, "123")
                    }
                    // The not-sure button reopens the background pop-up settings and leaves the
                    // dialog open.
                    confirmDialog?.setNotSureClick {
                        openBackgroundPopSettings(this)
                    }
                    // The user's confirmation takes the place of detection: the
                    // open_background_pop_permission flag is stored and the checklist is rebuilt
                    // from a fresh getMissingPermissions call.
                    confirmDialog?.setConfirmClick {
                        recordUpEvent("PhoneBoost_PermissionApplication4_CheckDialog_Opened_Click")
                        confirmDialog?.dismiss()
                        SPHelper.getInstance().putBoolean("open_background_pop_permission", true)
                        updatePermissionItems()
                    }
                }
            } else {
                autoTurnToNextPermissionFromBgPop(missing)
            }
        } else if (missing.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            PermissionsHelper.requestOverlayPermission(
                this,
                101,
                false
            )
            autoTurnToNextPermission(
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                missing
            )
        } else if (missing.contains(Manifest.permission.PACKAGE_USAGE_STATS)) {
            PermissionsHelper.openUsageAccessSettings(this, 102)
            BaseApp.postDelayed(Runnable {
                FloatWindow.showPermissionView(this)
            }, 500)
            autoTurnToNextPermission(
                Manifest.permission.PACKAGE_USAGE_STATS,
                missing
            )
        }

    }

    /**
     * Polls every second after the background pop-up settings are opened. nextPermision records
     * what follows: 0 nothing, 1 overlay then usage access, 2 overlay only, 3 usage access only.
     * bgPop and alterWin let each detection step fire once. Example: with all three missing, the
     * first tick that sees background pop-up sets 1 and requests overlay; a tick that sees overlay
     * closes 101, sets 3 and opens usage access; a tick that sees usage access closes 102,
     * relaunches this activity and stops.
     */
    private fun autoTurnToNextPermissionFromBgPop(permissions: ArrayList<String>) {
        var bgPop = AtomicBoolean(true)
        var alterWin = AtomicBoolean(true)
        var nextPermision: Int = 0
        // Observable.interval emits on RxJava's computation scheduler by default, so this body
        // runs off the main thread. The empty error handler ends polling with no callback.
        pendingCheck = Observable.interval(1, TimeUnit.SECONDS)
            .subscribe({
                L.log("AppLock checkPermissionOpen PACKAGE_USAGE_STATS")
                if (bgPop.get() && PermissionsHelper.hasBackgroundPopPermission(applicationContext)) {
                    bgPop.set(false)
                    BaseApp.post(Runnable {
                        FloatWindow.dismissPermissionViewBackPopDelayed(this)
                    })
                    SPHelper.getInstance().putBoolean(
                        "open_background_pop_permission",
                        true
                    )
                    // The three checks exclude each other, so at most one sets nextPermision. When
                    // neither overlay nor usage access was missing, it stays 0 and polling stops
                    // on this tick.
                    if (permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW) && permissions.contains(
                            Manifest.permission.PACKAGE_USAGE_STATS
                        )
                    ) {
                        nextPermision = 1
                        PermissionsHelper.requestOverlayPermission(
                            this,
                            101,
                            false
                        )
                    }
                    if (permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW) && !permissions.contains(
                            Manifest.permission.PACKAGE_USAGE_STATS
                        )
                    ) {
                        nextPermision = 2
                        PermissionsHelper.requestOverlayPermission(
                            this,
                            101,
                            false
                        )
                    }
                    if (!permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW) && permissions.contains(
                            Manifest.permission.PACKAGE_USAGE_STATS
                        )
                    ) {
                        nextPermision = 3
                        PermissionsHelper.openUsageAccessSettings(this, 102)
                        BaseApp.postDelayed(Runnable {
                            FloatWindow.showPermissionView(this)
                        }, 500)
                    }
                    if (nextPermision == 0) {
                        disposePendingCheck()
                        return@subscribe
                    }
                }
                // These blocks also run on the tick that set nextPermision, so a grant that is
                // already held is acted on without waiting another second.
                if (!bgPop.get() && nextPermision == 1) {
                    if (alterWin.get() && PermissionsHelper.hasPermissions(
                            this,
                            Manifest.permission.SYSTEM_ALERT_WINDOW
                        )
                    ) {
                        alterWin.set(false)
                        this.finishActivity(101)
                        nextPermision = 3
                        PermissionsHelper.openUsageAccessSettings(this, 102)
                        BaseApp.postDelayed(Runnable {
                            FloatWindow.showPermissionView(this)
                        }, 500)
                    }
                }
                if (!bgPop.get() && nextPermision == 2) {
                    // When overlay is the last grant, finding it closes the overlay screen and
                    // starts a new instance of this activity, whose onResume picks the layout.
                    if (PermissionsHelper.hasPermissions(
                            this,
                            Manifest.permission.SYSTEM_ALERT_WINDOW
                        )
                    ) {
                        finishActivity(101)
                        startActivity(
                            Intent(
                                this,
                                FloatingBallSettingsActivity::class.java
                            )
                        )
                        disposePendingCheck()
                        return@subscribe
                    }
                }

                if (!bgPop.get() && nextPermision == 3) {
                    if (PermissionsHelper.hasUsageStatsPermission(this)) {
                        finishActivity(102)
                        startActivity(
                            Intent(
                                this,
                                FloatingBallSettingsActivity::class.java
                            )
                        )
                        BaseApp.post(Runnable {
                            FloatWindow.dismissPermissionViewDelayed(this)
                        })
                        disposePendingCheck()
                        return@subscribe
                    }
                }
            }, {})
    }

    /**
     * 处理可以检测到权限打开的情况
     */
    private fun autoTurnToNextPermission(action: String, permissions: ArrayList<String>) {
        // alterWin lets the overlay step fire only once. If usage access was also missing, the
        // poll keeps running afterwards until that grant is seen too.
        val alterWin = AtomicBoolean(true)
        pendingCheck = Observable.interval(1, TimeUnit.SECONDS).subscribe({
            // action decides which grant this poll waits for; any other value leaves every tick
            // with nothing to do.
            if (action == Manifest.permission.SYSTEM_ALERT_WINDOW) {
                L.log("checkPermissionOpen SYSTEM_ALERT_WINDOW")
                if (alterWin.get() && PermissionsHelper.hasPermissions(
                        this,
                        Manifest.permission.SYSTEM_ALERT_WINDOW
                    )
                ) {
                    alterWin.set(false)
                    this.finishActivity(101)
                    if (permissions.contains(Manifest.permission.PACKAGE_USAGE_STATS)) {
                        L.log("checkPermissionOpen SYSTEM_ALERT_WINDOW toUsageStats")
                        PermissionsHelper.openUsageAccessSettings(this, 102)
                        BaseApp.postDelayed(Runnable {
                            FloatWindow.showPermissionView(this)
                        }, 500)
                    } else {
                        L.log("checkPermissionOpen SYSTEM_ALERT_WINDOW toHome")
                        startActivity(
                            Intent(
                                this,
                                FloatingBallSettingsActivity::class.java
                            )
                        )
                        disposePendingCheck()
                        return@subscribe
                    }
                }
                // Only reached after overlay was seen and the usage access screen opened, because
                // the overlay-only path returns before this check.
                if (!alterWin.get() && PermissionsHelper.hasUsageStatsPermission(this)) {
                    L.log("checkPermissionOpen SYSTEM_ALERT_WINDOW toUsageStatsOpen toHome")
                    startActivity(
                        Intent(
                            this,
                            FloatingBallSettingsActivity::class.java
                        )
                    )
                    disposePendingCheck()
                }
            } else if (action == Manifest.permission.PACKAGE_USAGE_STATS) {
                L.log("checkPermissionOpen PACKAGE_USAGE_STATS")
                // A usage-stats-only request closes screen 102 and reopens this screen on the
                // first tick that sees the grant, then polling stops.
                if (PermissionsHelper.hasUsageStatsPermission(this)) {
                    L.log("checkPermissionOpen PACKAGE_USAGE_STATS toHome")
                    finishActivity(102)
                    startActivity(
                        Intent(
                            this,
                            FloatingBallSettingsActivity::class.java
                        )
                    )
                    disposePendingCheck()
                }
            }
        }, { })
    }

    /**
     * A second call finds pendingCheck null and does nothing, so the polls, onActivityResult and
     * onDestroy can all call it.
     */
    private fun disposePendingCheck() {
        pendingCheck?.dispose()
        pendingCheck = null
    }

    /**
     * The very first call stores init_float_ball and posts InitFloatBallCommand; onResume reads
     * that flag to keep the settings visible without the overlay grant. Each call builds a new
     * RemindFloatBallDialog, which replaces the one the ball switch uses.
     */
    private fun initSwitches() {
        if (!SPHelper.getInstance().getBoolean("init_float_ball", false)) {
            SPHelper.getInstance().putBoolean("init_float_ball", true)
            RxBus.getInstance().post(InitFloatBallCommand())
        }
        remindFloatBallDialog = RemindFloatBallDialog()
        if (floatBallShown) {
            ivBallShow.setImageResource(R.drawable.switch_on)
        } else {
            ivBallShow.setImageResource(R.drawable.switch_off)
        }
        if (onlyDesktop) {
            ivOnlyDesktop.setImageResource(R.drawable.switch_on)
        } else {
            ivOnlyDesktop.setImageResource(R.drawable.switch_off)
        }

        // Turning the ball on also forces only-desktop on, stores both and logs Y. Turning it off
        // goes through the reminder dialog, and only that dialog's close button clears the values.
        ivBallShow.setOnClickListener {
            if (floatBallShown) {
                showRemindDialog()
            } else {
                ivBallShow.setImageResource(R.drawable.switch_on)
                floatBallShown = !floatBallShown
                SPHelper.getInstance().putBoolean("open_float_ball_switch", floatBallShown)
                UpEventUtil.logProperty("function_deskball_floatwindow", if (floatBallShown) "Y" else "N")
                ivOnlyDesktop.setImageResource(R.drawable.switch_on)
                onlyDesktop = true
                SPHelper.getInstance().putBoolean("open_float_ball_only_desk", onlyDesktop)
                RxBus.getInstance().post(InitFloatBallCommand())
            }
        }
        // Flips only-desktop whatever state the ball switch is in, stores it, logs Y or N and
        // posts the command again.
        ivOnlyDesktop.setOnClickListener {
            if (onlyDesktop) {
                ivOnlyDesktop.setImageResource(R.drawable.switch_off)
            } else ivOnlyDesktop.setImageResource(R.drawable.switch_on)
            onlyDesktop = !onlyDesktop
            SPHelper.getInstance().putBoolean("open_float_ball_only_desk", onlyDesktop)
            UpEventUtil.logProperty("function_deskball_onlydesk", if (onlyDesktop) "Y" else "N")
            RxBus.getInstance().post(InitFloatBallCommand())
        }
    }

    /**
     * The close button switches both ball and only-desktop off; the keep-using button only records
     * an event and leaves both switches as they were.
     */
    private fun showRemindDialog() {
        recordUpEvent("HomeBall_CheckDialoge_Show")
        if (!this.isFinishing) {
            remindFloatBallDialog.show(supportFragmentManager, "")
        }
        remindFloatBallDialog.setCloseClick {
            recordUpEvent("HomeBall_CheckDialoge_Close_Show")
            ivBallShow.setImageResource(R.drawable.switch_off)
            ivOnlyDesktop.setImageResource(R.drawable.switch_off)
            onlyDesktop = false
            SPHelper.getInstance().putBoolean("open_float_ball_only_desk", onlyDesktop)
            // Only reached while floatBallShown is true, so the flip always sets it to false and
            // the property is logged as N.
            floatBallShown = !floatBallShown
            SPHelper.getInstance().putBoolean("open_float_ball_switch", floatBallShown)
            UpEventUtil.logProperty("function_deskball_floatwindow", if (floatBallShown) "Y" else "N")
            RxBus.getInstance().post(InitFloatBallCommand())
        }
        remindFloatBallDialog.setStillUseClick {
            recordUpEvent("HomeBall_CheckDialoge_Continue_Show")
        }
    }

    /**
     * Any returning result, whatever its request code, stops the current poll; the next onResume
     * then picks the layout from the grants as they stand.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.log("FloatingBall onActivityResult")
        disposePendingCheck()
    }

    /**
     * Disposing before super.onDestroy ends the interval, so no later tick starts settings screens
     * or activities from this destroyed activity.
     */
    override fun onDestroy() {
        disposePendingCheck()
        super.onDestroy()
    }
}
