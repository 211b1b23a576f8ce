/*
 * Shows which installed apps have their notifications intercepted, and lets the user change them,
 * with a master on/off switch in the list header. initData loads installed apps on an IO thread
 * into notifiedApps (packages already stored through the DAO helper) and pendingApps (unsaved
 * candidates). buildAppList then turns these on the main thread into label rows followed by app
 * rows for the adapter. Row clicks flip single apps or whole groups and write each change to the
 * DAO. Each change also refreshes the affected rows at data position plus one for the header, logs
 * the intercepted-app count and posts NoteChangedCommand on RxBus. The master switch is stored in
 * SPHelper and mirrored, inverted, into the adapter's selectAll flag.
 */
package com.cylerix.android.keepsafe.ui.informationprotection

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.command.CancelNoteCommand
import com.cylerix.android.keepsafe.command.NoteChangedCommand
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionAppDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.InformationProtectionApp
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.statistics.event.InformationProtectionStartEvent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsafe.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_information_protection.*

class InformationProtectionActivity : BaseActivity() {
    // Checkbox from the list header that mirrors the stored master switch; the header click,
    // applySwitch, onResume and onStop all read or set it.
    private var checkBoxNotify: CheckBox? = null
    private var appAdapter: InformationProtectionAppAdapter? = null
    private var daoHelper: InformationProtectionAppDaoHelper? = null

    // Apps whose package is already stored by daoHelper; loadInstalledApps fills it on the IO
    // thread and buildAppList reads it afterwards on the main thread.
    private val notifiedApps = mutableListOf<AppInfo>()
    // Unsaved candidate apps: the messenger app found through the launcher query, plus any app
    // whose package is listed in Constants.HOT_SOCIAL.
    private val pendingApps = mutableListOf<AppInfo>()
    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_information_protection
    }

    override fun initOther() {

    }

    override fun initView(bundle: Bundle?) {
        hasStoragePermission()


        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.InformationProtection_Title)

        val layoutManager = LinearLayoutManager(applicationContext)
        recycler_view?.layoutManager = layoutManager
        // Removing the item animator makes the many notifyItemChanged calls redraw rows in place
        // instead of animating each change.
        recycler_view?.itemAnimator = null
        appAdapter = InformationProtectionAppAdapter()
        val header = layoutInflater.inflate(
            com.ikeepapps.android.novasecurity.R.layout.layout_information_protection_header,
            recycler_view, false
        )
        checkBoxNotify = header.findViewById(com.cylerix.android.keepsafe.R.id.cb_notification)
        // Turning the switch off needs confirmation through a dialog; turning it on applies at
        // once.
        header.findViewById<View>(com.ikeepapps.android.novasecurity.R.id.ly_switch_note).setOnClickListener {
            if (checkBoxNotify != null && checkBoxNotify!!.isChecked) {
                showCloseConfirmDialog()
            } else {
                recordUpEvent("InformationProtection_cleanup_Opened")
                applySwitch(true)
            }
        }
        // The switch defaults to on when nothing is stored; while it is on, the adapter's
        // selectAll is false, and the reverse.
        val switchOpen = SPHelper.getInstance().getBoolean("information_protection_switch_on", true)
        checkBoxNotify?.isChecked = switchOpen
        appAdapter?.selectAll = !switchOpen
        appAdapter?.addHeaderView(header)
        recycler_view?.adapter = appAdapter
        RxBus.getInstance().post(NoteChangedCommand())
    }

    private fun showCloseConfirmDialog() {
        recordUpEvent("InformationProtection_cleanup_CloseTipDialoge_Show")
        val dialog = CommonDialog()
        dialog.setContentResId(com.android.skyunion.bonus.R.string.InformationProtection_TipsContent1)
        dialog.setConfirmResId(com.skyunion.android.base.R.string.dialog_btn_confirm)
        dialog.show(this)
        // Confirm turns the switch off through applySwitch(false); cancel only records an event
        // and leaves the switch as it was.
        dialog.setCallBack(object : CommonDialog.OnBtnCallBack {
            override fun onConfirm(integer: Int?) {
                applySwitch(false)
                recordUpEvent("InformationProtection_cleanup_CloseTipClose_Click")
            }

            override fun onCancel(integer: Int?) {
                recordUpEvent("InformationProtection_cleanup_CloseTipCancle_Click")
            }
        })
    }
    override fun initListener() {

        // Item types: 0 is a single app row; 2 is the message label that drives every group label;
        // 3, 4 and 5 are the social, system and other group labels whose app rows follow them.
        // Label toggles ignore fast repeated taps.
        appAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (appAdapter == null) {
                    return
                }
                val appInfo = appAdapter!!.getItem(position) ?: return
                when (appInfo.itemType) {
                    // applyNotified takes the app's current state and flips it, so passing
                    // isNotified toggles the app.
                    0 -> applyNotified(appInfo, appInfo.isNotified, position)
                    2 -> {
                        if (CommonUtil.isFastDoubleClick()) {
                            return
                        }
                        ToastUtils.showToast(getString(if (appInfo.isNotified) com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenClosed else com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenOpened))
                        // Each label row the adapter knows, with the app rows under it, is set to
                        // the opposite of this row's current state. This row is flipped only
                        // afterwards, so every call uses the same target. Passing true defers the
                        // count report and bus post to the single ones below.
                        appAdapter?.labelOnePosition?.let { groupPosition ->
                            val item: AppInfo? = appAdapter?.getItem(groupPosition)
                            if (item != null) {
                                updateAppNotified(item, !appInfo.isNotified, groupPosition, true)
                            }
                        }
                        appAdapter?.labelTwoPosition?.let { groupPosition ->
                            val item: AppInfo? = appAdapter?.getItem(groupPosition)
                            if (item != null) {
                                updateAppNotified(item, !appInfo.isNotified, groupPosition, true)
                            }
                        }
                        appAdapter?.labelThreePosition?.let { groupPosition ->
                            val item: AppInfo? = appAdapter?.getItem(groupPosition)
                            if (item != null) {
                                updateAppNotified(item, !appInfo.isNotified, groupPosition, true)
                            }
                        }
                        appInfo.isNotified = !appInfo.isNotified
                        appAdapter?.notifyItemChanged(position + 1)
                        reportInterceptCountNow()

                        RxBus.getInstance().post(NoteChangedCommand())
                    }
                    3 -> {
                        if (CommonUtil.isFastDoubleClick()) {
                            return
                        }
                        ToastUtils.showToast(getString(if (appInfo.isNotified) com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenClosed else com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenOpened, getString(com.android.skyunion.bonus.R.string.Notificationbarcleanup_Social)))
                        // Passing false makes updateAppNotified also redraw the pending row,
                        // report the count and post NoteChangedCommand.
                        updateAppNotified(appInfo, !appInfo.isNotified, position, false)
                    }
                    4 -> {
                        if (CommonUtil.isFastDoubleClick()) {
                            return
                        }
                        ToastUtils.showToast(getString(if (appInfo.isNotified) com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenClosed else com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenOpened, getString(com.android.skyunion.bonus.R.string.Notificationbarcleanup_System)
                        ))
                        updateAppNotified(appInfo, !appInfo.isNotified, position, false)
                    }
                    5 -> {
                        if (CommonUtil.isFastDoubleClick()) {
                            return
                        }
                        ToastUtils.showToast(getString(if (appInfo.isNotified) com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenClosed else com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenOpened, getString(com.android.skyunion.bonus.R.string.Notificationbarcleanup_Others)))
                        updateAppNotified(appInfo, !appInfo.isNotified, position, false)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    // Sets a label row and every app row in its group to notifyState. When ignoreVisible is false
    // it also redraws the row at pendingPosition, reports the count and posts NoteChangedCommand;
    // callers passing true must do those steps themselves.
    private fun updateAppNotified(appInfo: AppInfo, notifyState: Boolean, position: Int, ignoreVisible: Boolean) {
        setGroupNotified(appInfo.itemType, notifyState)
        appInfo.isNotified = notifyState
        // adapter positions are shifted by one because of the header view
        appAdapter?.notifyItemChanged(position + 1)
        if (!ignoreVisible) {
            val pendingPosition = appAdapter?.pendingPosition
            if (pendingPosition != null) {
                appAdapter?.notifyItemChanged(pendingPosition + 1)
            }
            reportInterceptCountNow()
            RxBus.getInstance().post(NoteChangedCommand())
        }

    }

    // Walks the adapter data to the first row whose itemType equals type, then sets each following
    // type-0 row to state until a null or a row of another type ends the group. The result is
    // false on every path. Example: data [label 3, app, app, label 4] with type 3 updates indices
    // 1 and 2 and stops at index 3.
    private fun setGroupNotified(type: Int, state: Boolean): Boolean {
        var isStart = false
        val data = appAdapter?.data ?: return false
        var index = 0
        for (aData in data) {
            if (!isStart && aData != null && type == aData.itemType) {
                isStart = true
            } else if (isStart) {
                if (aData != null && aData.itemType == 0) {
                    // applyNotified flips its argument, so passing !state leaves the app at state;
                    // false suppresses per-app toasts, follow-up refreshes and bus posts.
                    applyNotified(aData, !state, index, false)
                } else {
                    return false
                }
            }
            index++
        }
        return false
    }

    // notifyState is the app's current state: true clears isNotified and removes the package from
    // the DAO, false sets it and stores the app. With ignoreVisible true, the default used for
    // single-app clicks, it also shows a toast, refreshes the rows after this one, reports the
    // count and posts NoteChangedCommand.
    private fun applyNotified(appInfo: AppInfo, notifyState: Boolean, position: Int, ignoreVisible: Boolean = true) {
        if (notifyState) {
            appInfo.isNotified = false
            if (ignoreVisible) {
                ToastUtils.showToast(getString(com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenClosed1, appInfo.appName))
            }
            daoHelper?.remove(appInfo.packageName)
        } else {
            appInfo.isNotified = true

            if (ignoreVisible) {
                ToastUtils.showToast(getString(com.android.skyunion.bonus.R.string.InformationProtection_NotificationshiddenOpened1, appInfo.appName))
            }
            recordAppOpened(appInfo)
        }
        appAdapter?.notifyItemChanged(position + 1)
        if (ignoreVisible) {
            // buildAppList leaves pendingPosition at 0, so for example position 3 gives 0 < 4 and
            // the rows after index 3 are refreshed.
            if ((appAdapter?.pendingPosition ?: 0) < position + 1) {
                appAdapter?.refreshItemsAfter(position)
            }
            reportInterceptCountNow()
            RxBus.getInstance().post(NoteChangedCommand())
        }
    }

    // Stores the package and name so that loadInstalledApps marks the app as notified on the next
    // load, and logs the opening.
    private fun recordAppOpened(appInfo: AppInfo) {
        daoHelper?.insert(InformationProtectionApp(appInfo.packageName, appInfo.appName))
        recordUpEvent("InformationProtection_cleanup_AppOpened_number")
        UpEventUtil.logBaseEvent(InformationProtectionStartEvent(appInfo.packageName))
    }

    // Lays out the message label, the social label, then pending apps, then notified apps. With no
    // apps at all the adapter gets an empty list and no labels. Both labels start on when there
    // are no pending apps and at least one notified app.
    private fun buildAppList() {
        val appList = mutableListOf<AppInfo>()
        if (!pendingApps.isEmpty() || !notifiedApps.isEmpty()) {
            // appList is still empty here, so pendingPosition is set to 0.
            appAdapter?.pendingPosition = appList.size
            val appInfoMessage = AppInfo(2, getString(com.android.skyunion.bonus.R.string.InformationProtection_MessengeHide))
            val appInfoSocial = AppInfo(3, getString(com.android.skyunion.bonus.R.string.Notificationbarcleanup_Social))
            if (pendingApps.size == 0 && notifiedApps.size > 0) {
                appInfoMessage.isNotified = true
                appInfoSocial.isNotified = true
            }
            // On the first build that has any apps, both labels and every pending app are turned
            // on and saved. The flag is then cleared so this happens once.
            if (SPHelper.getInstance().getBoolean("information_protection_default_select_all", true)) {
                recordUpEvent("InformationProtection_cleanup_Opened")

                SPHelper.getInstance().putBoolean("information_protection_default_select_all", false)
                appInfoMessage.isNotified = true
                appInfoSocial.isNotified = true
                for (aPendingApps in pendingApps) {
                    aPendingApps.isNotified = true
                    recordAppOpened(aPendingApps)
                }
            }
            appList.add(appInfoMessage)
            // labelOnePosition points at the social label, index 1, which the type-2 click handler
            // toggles.
            appAdapter?.labelOnePosition = appList.size
            appList.add(appInfoSocial)
            if (!pendingApps.isEmpty()) {
                appList.addAll(pendingApps)
            }
            if (!notifiedApps.isEmpty()) {
                appList.addAll(notifiedApps)
            }
        }
        // drop unsaved app rows that are neither pending entries nor popular social apps
        for (i in appList.indices.reversed()) {
            // Walking backwards keeps the indices still to be visited valid after removeAt.
            if (appList[i].itemType == 0 && !appList[i].isNotified && !pendingApps.contains(appList[i]) && !Constants.HOT_SOCIAL.contains(appList[i].packageName)) {
                appList.removeAt(i)
            }
        }
        appAdapter?.setNewData(appList)

    }

    override fun initData() {
        // The helper is created before the background load because loadInstalledApps reads saved
        // apps through it.
        daoHelper = InformationProtectionAppDaoHelper(applicationContext)
        // loadInstalledApps runs on an IO thread and its Boolean is ignored. buildAppList then
        // runs on the main thread unless the activity is finishing. bindToLifecycle ties the
        // subscription to the activity's lifecycle, and errors go to InitDataErrorConsumer.
        Observable.just(1).map(Function<Int, Boolean> { integer ->
            loadInstalledApps()
        }).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { aBoolean ->
                if (isFinishing) {
                    return@Consumer
                }
                buildAppList()
            }, InitDataErrorConsumer)
    }


    // Returns false when the non-system app list is null or empty. Otherwise a saved app goes to
    // notifiedApps, and an unsaved one goes to pendingApps only if it is in HOT_SOCIAL; the rest
    // are left out. The messenger app is sorted first and goes to a list whether or not it is in
    // HOT_SOCIAL.
    private fun loadInstalledApps(): Boolean {
        val allApps = AppInstallReceiver.getNonSystemApps() ?: return false
        if (allApps.isNotEmpty()) {
            // The first-open flag is cleared on the first load that finds any apps.
            if (SPHelper.getInstance().getBoolean("first_open_notification_clean", true)) {
                SPHelper.getInstance().putBoolean("first_open_notification_clean", false)
            }
            val savedApps = daoHelper?.loadAll()
            val messengerApp: AppInfo? = findMessengerApp()
            if (messengerApp != null) {
                if (savedApps != null && !savedApps.isEmpty()) {
                    for (savedApp in savedApps) {
                        if (savedApp.packageName == messengerApp.packageName) {
                            messengerApp.isNotified = true
                            break
                        }
                    }
                }
                if (messengerApp.isNotified) {
                    notifiedApps.add(messengerApp)
                } else {
                    pendingApps.add(messengerApp)
                }
            }

            for (appInfo in allApps) {
                // Skipping the messenger package keeps it from being added twice when it is also a
                // non-system app.
                if (appInfo.packageName == messengerApp?.packageName) continue
                if (savedApps != null && !savedApps.isEmpty()) {
                    for (savedApp in savedApps) {
                        if (savedApp.packageName == appInfo.packageName) {
                            appInfo.isNotified = true
                            break
                        }
                    }
                }
                if (appInfo.isNotified) {
                    notifiedApps.add(appInfo)
                } else {
                    if (Constants.HOT_SOCIAL.contains(appInfo.packageName)) {
                        pendingApps.add(appInfo)
                    }
                }
            }
            return true
        }
        return false
    }

    // Queries launcher activities and returns the first one whose package name contains "mms" or
    // "messaging" and whose application info resolves, named by its label; returns null when none
    // matches.
    private fun findMessengerApp(): AppInfo? {
        var launcherActivities: List<ResolveInfo> = ArrayList()
        val launcherIntent = Intent("android.intent.action.MAIN", null)
        launcherIntent.addCategory("android.intent.category.LAUNCHER")
        try {
            // A failing query leaves the empty list, so the method returns null.
            launcherActivities = packageManager.queryIntentActivities(launcherIntent, 0)
        } catch (_ignored: Exception) {
        }


        if (launcherActivities == null) {
            return null
        }
        for (ri in launcherActivities) {
            val activityInfo: ActivityInfo? = ri?.activityInfo
            if (activityInfo?.packageName != null) {
                val pkgName: String = activityInfo.packageName
                if (pkgName.contains("mms") || pkgName.contains("messaging")) {
                    try {
                        val ai: ApplicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES)
                        val name: String = packageManager.getApplicationLabel(ai).toString()
                        packageManager.getApplicationIcon(ai)
                        return AppInfo(pkgName, name)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return null
    }

    // Stores the switch and sets selectAll to its inverse; turning the switch off also posts
    // CancelNoteCommand(1).
    private fun applySwitch(state: Boolean) {
        checkBoxNotify?.isChecked = state
        SPHelper.getInstance().putBoolean("information_protection_switch_on", state)
        if (state) {
            appAdapter?.selectAll = false
        } else {
            appAdapter?.selectAll = true
            RxBus.getInstance().post(CancelNoteCommand(1))
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored switch each time the screen resumes, so the checkbox and adapter
        // match it.
        val switchOpen = SPHelper.getInstance().getBoolean("information_protection_switch_on", true)
        checkBoxNotify?.isChecked = switchOpen
        appAdapter?.selectAll = !switchOpen
    }

    override fun onStop() {
        // "information_protection_direct_open_list" is set to false only when the activity is
        // finishing with the switch off.
        if (isFinishing) {
            if (checkBoxNotify != null && !checkBoxNotify!!.isChecked) {
                SPHelper.getInstance().putBoolean("information_protection_direct_open_list", false)
            }
        }
        super.onStop()
    }

    override fun onDestroy() {
        RxBus.getInstance().post(NoteChangedCommand())
        super.onDestroy()
    }

    // Counts type-0 rows with isNotified set and logs the count as a string property; label rows
    // are not counted. For example, three intercepted apps give "3".
    private fun reportInterceptCountNow() {
        var packageCount = 0
        if (appAdapter != null) {
            val data = appAdapter!!.data
            for (appInfo in data) {
                if (appInfo != null && appInfo.itemType == 0 && appInfo.isNotified) {
                    packageCount++
                }
            }
        }
        UpEventUtil.logProperty("data_notice_intercept_app_num", Integer.toString(packageCount))
    }
}
