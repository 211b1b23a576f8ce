/*
 * Computes and shows a security score from four protection items and lets the user turn each item
 * on. checkPermission reads notification-listener access and values stored through SPHelper, then
 * adds 25 for each item that passes. From the total it picks a low, middle or high label,
 * background and image, and it hands the item list to SafeLevelAdapter. Item taps arrive as
 * SafeLevelData events on RxBus, and the type code selects the action. For notification, app lock
 * and auto-start, the handler first sets a clicked flag. onResume reruns checkPermission, so
 * returning from another screen refreshes the score and can log an enable event for an item that
 * was just clicked.
 */
package com.cylerix.android.keepsafe.ui.simple

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.keepsafe.adapter.SafeLevelAdapter
import com.cylerix.android.keepsafe.data.SafeLevelData
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel
import com.cylerix.android.keepsafe.lock.ui.applock.AppLockActivity
import com.cylerix.android.keepsafe.lock.ui.guide.LockGuideActivity
import com.cylerix.android.keepsafe.service.FileObsService
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.cylerix.android.keepsafe.util.IntentUtil
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper
import kotlinx.android.synthetic.main.activity_safe_level.*

class SafeLevelActivity : BaseActivity() {

    // The RxBus handler calls these setters just before an item's action starts. checkPermission
    // reads the flags to decide whether to record an enable event, then clears them.
    fun setNotificationClicked(notificationClicked: Boolean) {
        this.notificationClicked = notificationClicked
    }

    fun setAutoStartClicked(autoStartClicked: Boolean) {
        this.autoStartClicked = autoStartClicked
    }

    fun setAppLockClicked(appLockClicked: Boolean) {
        this.appLockClicked = appLockClicked
    }

    private var notificationClicked = false

    private var autoStartClicked = false

    private var appLockClicked = false

    // Rebuilt from scratch on every checkPermission call and passed to the adapter, holding one
    // entry for each type from 0 to 3.
    private  val levelDataList = arrayListOf<SafeLevelData>()

    // Reset to 0 on each check and raised only in steps of scorePerItem, at most four times, so it
    // ends at 0, 25, 50, 75 or 100.
    private var safeScore = 0f

    // Four items at 25 each give a full score of 100.
    private var scorePerItem = 25f

    private val adapter = SafeLevelAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_safe_level
    }

    override fun initListener() {}

    override fun initData() {

    }

    override fun initEvent() {
        // bindToLifecycle ends the subscription with this activity's lifecycle, so later bus
        // events no longer reach it.
        RxBus.getInstance().toFlowable(SafeLevelData::class.java).compose(bindToLifecycle())
                .subscribe { data ->
                    when (data.type) {
                        // Type codes match the items built in checkPermission: 0 is notification,
                        // 1 is app lock, 2 is auto-start and 3 is the file item.
                        0 -> {
                            recordUpEvent("Safelevel_NotificationBlock_Click")
                            setNotificationClicked(true)
                            openNotificationSettings()
                        }
                        1 -> {
                            setAppLockClicked(true)
                            recordUpEvent("Safelevel_Applock_Click")
                            // If either first-time flag is still at its default of true, the user
                            // goes to the lock guide instead of the lock screen.
                            if (SPHelper.getInstance().getBoolean("is_first_setlock", true) || SPHelper.getInstance().getBoolean("is_first_into_applock", true)) {
                                openActivity(LockGuideActivity::class.java)
                            } else {
                                openActivity(AppLockActivity::class.java)
                            }
                        }
                        2 -> {
                            recordUpEvent("Safelevel_AutoStart_Click")
                            setAutoStartClicked(true)
                            requestAutoStartPermission()
                        }
                        3 -> {
                            // Clearing this flag makes the file item count as on. The service is
                            // stopped and started again, and the check runs right away because no
                            // other screen is opened.
                            SPHelper.getInstance().putBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)
                            FileObsService.stop()
                            FileObsService.start()
                            checkPermission()
                        }
                    }
                }
        toolbar_back.setOnClickListener {
            finish()
        }
    }

    override fun initView(bundle: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.safelevel_txt_title)
        titleBar.setVisibility(View.GONE)
    }

    override fun onDestroy() {
        super.onDestroy()
        println("222222222222")
    }

    fun checkPermission() {
       // Clearing the list first stops repeated calls from onResume and the callbacks from piling
       // up duplicate items.
       levelDataList.clear()
        val notificationData= SafeLevelData(0, true, 0)
        val appLockData= SafeLevelData(1, true, 0)
        val autoStartData= SafeLevelData(2, true, 0)
        val fileData= SafeLevelData(3, true, 0)
        safeScore = 0f
        // The notification item counts only when listener access is granted and the stored switch
        // is on.
        if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")
                && SPHelper.getInstance().getBoolean("notification_clean_switch_on", false)) {
            safeScore += scorePerItem
            if (notificationClicked) {
                recordUpEvent("Safelevel_NotificationBlock_Enable")
            }
            notificationData.isChecked = true
        } else {
            notificationData.isChecked = false
        }

        // A stored gesture-lock password model is taken to mean app lock is set up.
        if (SPHelper.getInstance().getObject("sp_gesture_lock", PassWordModel::class.java) != null) {
            safeScore += scorePerItem
            appLockData.isChecked = true
            if (appLockClicked) {
                recordUpEvent("Safelevel_Applock_Enable")
            }
        } else {
            appLockData.isChecked = false
        }
        val autoStartIsOpen = SPHelper.getInstance().getBoolean("background_auto_start_is_allowed", false)
        // Where needAutoStartPermission returns false, the item counts as on whatever the stored
        // flag says.
        if (CleanPermissionHelper.needAutoStartPermission()) {
            if (autoStartIsOpen) {
                safeScore += scorePerItem
                autoStartData.isChecked = true
            } else {
                autoStartData.isChecked = false
            }
        } else {
            safeScore += scorePerItem
            autoStartData.isChecked = true
        }
        // The file item counts as on while this flag is false, which is its default.
        if (!SPHelper.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)) {
            safeScore += scorePerItem
            fileData.isChecked = true
        } else {
            fileData.isChecked = false
        }
        var str = getString(com.android.skyunion.bonus.R.string.safelevel_txt_low)
        var bg = R.drawable.home_gradient_red
        var resId = R.drawable.security_level_ima_03

        // Because scores move in steps of 25, only 0 and 25 are low, 50 and 75 are middle, and 100
        // is high. For example, three items on gives 75, which selects the middle text, the orange
        // background and image 02.
        if (safeScore >= 0f && safeScore <= 25f) {
            str = getString(com.android.skyunion.bonus.R.string.safelevel_txt_low)
        } else if (safeScore >= 26f && safeScore <= 75f) {
            str = getString(com.android.skyunion.bonus.R.string.safelevel_txt_middle)
            resId = R.drawable.security_level_ima_02
            bg = R.drawable.home_gradient_orange
        } else if (safeScore >= 76f && safeScore <= 100f) {
            str = getString(com.android.skyunion.bonus.R.string.safelevel_txt_high)
            resId = R.drawable.security_level_ima_01
            bg = R.drawable.gradient_blue_home
        }
        constraintLayout.setBackgroundResource(bg)
        img_level.setText(str)
        progress.setImageResource(resId)
        // The flags are cleared after each check, so a notification or app-lock enable event is
        // logged at most once per click.
        notificationClicked = false
        autoStartClicked = false
        appLockClicked = false
        levelDataList.add(notificationData)
        levelDataList.add(appLockData)
        levelDataList.add(autoStartData)
        levelDataList.add(fileData)
        // sortBy on a Boolean puts unchecked items (false) before checked ones and keeps the type
        // order within each group.
        levelDataList.sortBy { it.isChecked }
        // The layout manager and adapter are reassigned on every check, and setNewData then
        // replaces the displayed list.
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        adapter.setNewData(levelDataList)

    }

    override fun onResume() {
        super.onResume()
        // Running the check on every resume updates the page when the user comes back from a
        // settings, guide or lock screen.
        checkPermission()

    }

    fun openNotificationSettings() {
        // The guide opens only while either condition is missing, and these are the same two
        // conditions checkPermission needs before the item counts.
        if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")
                || !SPHelper.getInstance().getBoolean("notification_clean_switch_on", false)  // 要开启全部权限后，才算开启
        ) {
            IntentUtil.openNotificationCleanGuide(this, true)
        }
    }
    private fun requestAutoStartPermission() {
        // Both outcomes rerun checkPermission so the page shows the user's choice, but only an
        // allowed result logs the enable event.
        CleanPermissionHelper.requestAutoStart(this, object : CleanPermissionHelper.OnUserCheckCallback {
            override fun onUserCheck(allowed: Boolean) {
                if (allowed) recordUpEvent("Safelevel_AutoStart_Enable")
                checkPermission()
            }

            override fun onCancel() {
                checkPermission()
            }
        })
    }

}
