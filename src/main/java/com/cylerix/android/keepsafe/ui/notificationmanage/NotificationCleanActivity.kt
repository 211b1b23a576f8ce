/*
 * Shows the installed non-system apps as a list in which the user marks which apps are notified,
 * and a header switch that turns the whole feature on or off. initData builds the DAO helper and
 * loads apps on an IO thread: loadNotificationApps sorts them into notifiedApps and
 * unnotifiedApps, using any saved per-app state. Back on the main thread, removeHotSocialApps
 * filters both lists and hands them to the adapter. The switch state lives in the SPHelper key
 * "notification_clean_switch_on", which initView and onResume read and setSwitchOn writes. Other
 * components hear about changes through RxBus commands.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.command.CancelNoteCommand
import com.cylerix.android.keepsafe.command.NoteChangedCommand
import com.cylerix.android.keepsafe.command.SendNoteCommand
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.local.helper.NotificationCleanAppDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.NotificationCleanApp
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ToastUtils
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.common.dialog.CommonDialog
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_notification_clean.*

class NotificationCleanActivity : BaseActivity() {

    // Lateinit and assigned in initView, so initListener and the load callback both need initView
    // to have run first.
    private lateinit var notificationAppAdapter: NotificationAppAdapter
    // Null until initData runs; calls made through ?. before then do nothing, so no per-app state
    // is saved.
    private var daoHelper: NotificationCleanAppDaoHelper? = null
    // The header's checkbox, which mirrors the stored switch value and is rewritten by setSwitchOn
    // and onResume.
    private var checkBox: CheckBox? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_notification_clean
    }

    override fun initExtra() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("Notification_SettingPage_Show")
        SPHelper.getInstance().putBoolean("is_first_to_notification_clean", false)
        hasStoragePermission()
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Notificationbarcleanup_name)

        val linearLayoutManager = LinearLayoutManager(applicationContext)
        recycler_view?.layoutManager = linearLayoutManager
        // With no item animator, rows that move between sections when toggled change in place
        // without animation.
        recycler_view?.itemAnimator = null

        notificationAppAdapter = NotificationAppAdapter()
        val headerView = layoutInflater
                .inflate(R.layout.layout_notification_clean_header, recycler_view, false)
        checkBox = headerView.findViewById(com.cylerix.android.keepsafe.R.id.cb_notification) as CheckBox?
        headerView.setOnClickListener {
            // Turning the feature off must first be confirmed in a dialog, while turning it on
            // happens at once.
            if (checkBox?.isChecked == true) {
                showCloseTipDialog()
            } else {
                recordUpEvent("Notificationbarcleanup_cleanup_Opened")
                recordUpEvent("Notification_SettingPage_SwitchMain_On")
                setSwitchOn(true)
            }
        }

        // The switch counts as off until the user turns it on (the guide or this switch).
        val switchOn = SPHelper.getInstance().getBoolean("notification_clean_switch_on", false)
        checkBox?.isChecked = switchOn
        // The list gets the dark background while the switch is off and the normal one while it is
        // on.
        notificationAppAdapter.setDarkBackground(!switchOn)
        notificationAppAdapter.addHeaderView(headerView)

        recycler_view?.adapter = notificationAppAdapter
        // NoteChangedCommand is posted when the page opens, after each per-app toggle and on
        // destroy.
        RxBus.getInstance().post(NoteChangedCommand())
    }

    private fun showCloseTipDialog() {
        recordUpEvent("Notificationbarcleanup_cleanup_CloseTipDialoge_Show")
        // setSwitchOn(false) runs only from the confirm listener, so closing the dialog any other
        // way leaves the switch on.
        val dialog = NotificationCleanOffConfirmDialog(this, CommonDialog.ConfirmListener {

            recordUpEvent("Notification_SettingPage_SwitchMain_Off")
            setSwitchOn(false)

        })
        dialog.show()
    }


    override fun initListener() {
        notificationAppAdapter?.setOnItemClickListener { _, _, position ->
            val appInfo = notificationAppAdapter.getItem(position)
            appInfo?.let {
                // Only rows with itemType 0 are app rows; taps on other item types are ignored.
                if (appInfo.itemType == 0) {
                    if (appInfo.isNotified) {
                        recordUpEvent("Notification_SettingPage_SwitchApp_Off")
                    } else {
                        recordUpEvent("Notification_SettingPage_SwitchApp_On")
                    }
                    // The current state is passed in, and setAppNotified stores its inverse.
                    setAppNotified(appInfo, appInfo.isNotified, position)
                }
            }

        }
    }

    // Filled only by loadNotificationApps on the IO thread and filtered by removeHotSocialApps on
    // the main thread before the adapter gets them.
    private val notifiedApps: MutableList<AppInfo> = ArrayList()
    private val unnotifiedApps: MutableList<AppInfo> = ArrayList()

    // The notified argument is the state before the tap. The toast text is chosen from it, then
    // !notified is stored through updateOff, written to the model and passed to the adapter. For
    // example, tapping a notified app shows toast2, sets isNotified to false and calls
    // toggleApp(app, true).
    private fun setAppNotified(app: AppInfo, notified: Boolean, position: Int) {
        val newName: String
        if (notified) {
            newName = getString(com.android.skyunion.bonus.R.string.Notificationbar_Cleanup_toast2, app.appName)
        } else {
            newName = getString(com.android.skyunion.bonus.R.string.Notificationbar_Cleanup_toast, app.appName)
        }
        ToastUtils.showToast(newName)
        daoHelper?.updateOff(app.packageName, !notified)

        app.isNotified = !notified
        notificationAppAdapter.toggleApp(app, notified)
        // Recounted after every toggle so the logged property matches the adapter's current rows.
        updateInterceptCount()
        RxBus.getInstance().post(NoteChangedCommand())
    }


    private fun removeHotSocialApps() {
        //删除社交应用
        val socials = Constants.HOT_SOCIAL.toHashSet()
        // The loop walks backwards so that removeAt never shifts an element that is still to be
        // visited. For [a, s, b] with s social: i=2 keeps b, i=1 removes s, i=0 keeps a.
        var i = notifiedApps.size - 1
        while (i >= 0) {
            val appInfo = notifiedApps[i]
            if (socials.contains(appInfo.packageName)) {
                notifiedApps.removeAt(i)
            }
            i--
        }

        i = unnotifiedApps.size - 1
        while (i >= 0) {
            val appInfo = unnotifiedApps[i]
            if (socials.contains(appInfo.packageName)) {
                unnotifiedApps.removeAt(i)
            }
            i--
        }

        // The unnotified list is passed before the notified list.
        notificationAppAdapter.updateAppLists(this, unnotifiedApps, notifiedApps)

    }

    override fun initData() {
        daoHelper = NotificationCleanAppDaoHelper(applicationContext)
        // The just(1) emission only triggers a single load. The boolean from loadNotificationApps
        // is ignored, so when no apps are found the lists stay empty and are still handed to the
        // adapter.
        Observable.just(1)
                .map { _ -> loadNotificationApps() }
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Skips the adapter update if the activity is already closing when the IO work
                    // finishes.
                    if (isFinishing) {
                        return@Consumer
                    }
                    removeHotSocialApps()
                }, Consumer { throwable -> L.error("ScanningCommand err " + throwable.message) })
    }

    // Returns false only when the receiver gives no non-system apps. Otherwise it clears the
    // first-open flag and indexes saved records by package name. It then adds the messaging app
    // first, so it heads its list, and adds every other app in receiver order.
    private fun loadNotificationApps(): Boolean {
        val list = AppInstallReceiver.getNonSystemApps()
        if (list == null || list.isEmpty()) {
            return false
        }

        if (SPHelper.getInstance().getBoolean("first_open_notification_clean", true)) {
            SPHelper.getInstance().putBoolean("first_open_notification_clean", false)
        }

        val dbList = daoHelper?.loadAll()
        val dbMap = HashMap<String, NotificationCleanApp>()

        if (dbList != null && !dbList.isEmpty()) {
            for (app in dbList) {
                // If the database holds two records for one package, the later one wins.
                dbMap[app.packageName] = app
            }
        }
        val messagingApp = findMessagingApp()
        messagingApp?.let {
            val isNotified = dbMap[it.packageName]?.isNotified
            // An app with no saved record keeps the isNotified value its AppInfo already carries.
            if (isNotified != null) {
                it.isNotified = isNotified
            }

            if (it.isNotified) {
                notifiedApps.add(it)
            } else {
                unnotifiedApps.add(it)
            }
        }
        for (app in list) {
            // Skips the messaging app here so it is not listed twice.
            if (app.packageName == messagingApp?.packageName) {
                continue
            }
            val isNotified = dbMap[app.packageName]?.isNotified
            if (isNotified != null) {
                app.isNotified = isNotified
            }

            if (app.isNotified) {
                notifiedApps.add(app)
            } else {
                unnotifiedApps.add(app)
            }
        }
        return true
    }

    // First launcher app whose package name looks like an SMS / messaging app
    private fun findMessagingApp(): AppInfo? {
        val homeIntent = Intent("android.intent.action.MAIN", null)
        homeIntent.addCategory("android.intent.category.LAUNCHER")
        // Starts as an empty list, so if the query throws, the loop below runs over nothing and
        // the method returns null.
        var resolveInfos: List<ResolveInfo>? = ArrayList()
        try {
            resolveInfos = packageManager.queryIntentActivities(homeIntent, 0)
        } catch (e: Exception) {
        }

        if (resolveInfos != null) {
            for (info in resolveInfos) {
                if (info == null) {
                    continue
                }

                val activityInfo = info.activityInfo
                if (activityInfo == null) {
                    continue
                }
                val pkgName = activityInfo.packageName
                // The match is a plain substring test, so a package such as "com.android.mms"
                // qualifies.
                if (pkgName == null || !(pkgName.contains("mms") || pkgName.contains("messaging"))) {
                    continue
                }
                try {
                    val applicationInfo = packageManager
                            .getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES)
                    val label = packageManager
                            .getApplicationLabel(applicationInfo).toString()
                    packageManager.getApplicationIcon(applicationInfo)
                    return AppInfo(pkgName, label)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return null
    }

    // Keeps the checkbox, the stored preference and the list background in step. It posts
    // SendNoteCommand with forceShow when turning on and CancelNoteCommand when turning off.
    private fun setSwitchOn(isOn: Boolean) {
        checkBox?.isChecked = isOn
        SPHelper.getInstance().putBoolean("notification_clean_switch_on", isOn)
        if (isOn) {
            notificationAppAdapter.setDarkBackground(false)
            RxBus.getInstance().post(SendNoteCommand().setForceShow(true))
        } else {
            notificationAppAdapter.setDarkBackground(true)
            RxBus.getInstance().post(CancelNoteCommand())
        }
    }


    override fun onResume() {
        super.onResume()
        // Read again on each resume so that a value stored while the page was hidden shows on the
        // checkbox and background.
        val boolean = SPHelper.getInstance().getBoolean("notification_clean_switch_on", false)
        checkBox?.isChecked = boolean
        notificationAppAdapter.setDarkBackground(!boolean)
    }


    override fun onStop() {
        // Counts as closed when the switch is off or no app is on. With the switch on but
        // getOnAppCount() at 0, closed is true and false is stored.
        val closed = checkBox?.isChecked == false || notificationAppAdapter.getOnAppCount() == 0
        SPHelper.getInstance().putBoolean("notification_clean_direct_open_list", !closed);
        super.onStop()
    }

    override fun onDestroy() {
        RxBus.getInstance().post(NoteChangedCommand())
        super.onDestroy()
    }

    private fun updateInterceptCount() {
        var count = 0
        // Counts only app rows (itemType 0) whose isNotified is true. With three such rows and one
        // unnotified row, "3" is logged.
        notificationAppAdapter.data.let { apps ->
            count = apps.count { it != null && it.itemType == 0 && it.isNotified }
        }
        UpEventUtil.logProperty("data_notice_intercept_app_num", count.toString())
    }

    companion object {
        /**
         * Does the same search as findMessagingApp but takes the PackageManager as an argument, so
         * it can be called without an activity instance.
         */
        fun findMessagingAppInfo(packageManager: PackageManager): AppInfo? {
            val homeIntent = Intent("android.intent.action.MAIN", null)
            homeIntent.addCategory("android.intent.category.LAUNCHER")
            var resolveInfos: List<ResolveInfo>? = ArrayList()
            try {
                resolveInfos = packageManager.queryIntentActivities(homeIntent, 0)
            } catch (e: Exception) {
            }

            // First launcher app whose package name looks like an SMS / messaging app
            if (resolveInfos != null) {
                for (info in resolveInfos) {
                    if (info == null) {
                        continue
                    }

                    val activityInfo = info.activityInfo
                    if (activityInfo == null) {
                        continue
                    }
                    val pkgName = activityInfo.packageName
                    if (pkgName == null || !(pkgName.contains("mms") || pkgName.contains("messaging"))) {
                        continue
                    }
                    try {
                        val applicationInfo = packageManager
                                .getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES)
                        val label = packageManager
                                .getApplicationLabel(applicationInfo).toString()
                        packageManager.getApplicationIcon(applicationInfo)
                        return AppInfo(pkgName, label)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            return null
        }
    }
}
