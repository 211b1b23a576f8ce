/*
 * Builds a home-screen widget whose tap sends a custom CLICK broadcast back to this same provider,
 * and then handles that broadcast. Two paths build the same RemoteViews, a click PendingIntent on
 * the image plus the junk-files label: onUpdate pushes it to each widget id, and the
 * APPWIDGET_REFRESH branch of onReceive pushes it to every instance at once through the component
 * name. A click reports an event. It then shows the floating trash-clean window when both external
 * storage permissions are granted, and a toast otherwise. APPWIDGET_ENABLED only reports a show
 * event.
 */
package com.cylerix.android.keepsafe.provider

import android.Manifest
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews

import com.android.skyunion.statistics.Crashlytics
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.BaseApp
import com.skyunion.android.base.common.UserModel
import com.skyunion.android.base.utils.PermissionsHelper
import com.skyunion.android.base.utils.SPHelper

class TrashCleanProvider : AppWidgetProvider() {
    companion object {
    }


    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The base call comes first, then every id gets a fresh view, so a newly added instance is
        // wired for clicks right away.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        for (appWidgetId in appWidgetIds) {
            // The explicit component means the CLICK broadcast reaches only this provider class,
            // which then handles it in onReceive.
            val intent = Intent("com.cylerix.keepsafe.homewidgets.action.CLICK")
            intent.component = ComponentName(context, TrashCleanProvider::class.java!!)
            // Request code 0 with an identical intent gives every widget id the same
            // PendingIntent, and FLAG_UPDATE_CURRENT reuses it instead of creating a new one.
            val pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val remoteView = RemoteViews(context.packageName, R.layout.provider_trash_clean)
            remoteView.setOnClickPendingIntent(com.cylerix.android.keepsafe.R.id.iv_trash_clean, pi)
            remoteView.setTextViewText(com.cylerix.android.keepsafe.R.id.tv_trash_clean, context.getString(com.android.skyunion.bonus.R.string.Home_JunkFiles))
            appWidgetManager.updateAppWidget(appWidgetId, remoteView)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // AppWidgetProvider's own onReceive dispatches the standard widget actions to onUpdate and
        // the related callbacks, and custom actions fall through to the checks below.
        super.onReceive(context, intent)
        // With a null intent or action, the nullable equals returns false, so no branch runs.
        if (intent?.action.equals("com.cylerix.keepsafe.homewidgets.action.CLICK")) {
            checkUserId()
            UpEventUtil.reportEventWithContext("1*1_CleanUp_Click", context)
            if (hasStoragePermission()) {
                 FloatWindow.showHomeWidgetTrashClean(context!!)
            } else {
                ToastUtils.showToast(com.android.skyunion.bonus.R.string.Desktop_Nopermission)
            }
        } else if (intent?.action.equals("android.appwidget.action.APPWIDGET_ENABLED")) {
            UpEventUtil.reportEventWithContext("1*1_CleanUp_Show", context)
        } else if (intent?.action.equals("android.appwidget.action.APPWIDGET_REFRESH")) {
            LogUtil.log(AccelerateProvider.tag, "TrashCleanProvider onReceive调用,刷新桌面控件")

            // This is the same action, component, request code and flag as onUpdate, so it
            // resolves to the same PendingIntent the existing views already hold.
            val pi = PendingIntent.getBroadcast(context, 0, Intent("com.cylerix.keepsafe.homewidgets.action.CLICK").setComponent(ComponentName(context!!, TrashCleanProvider::class.java!!)),
                    PendingIntent.FLAG_UPDATE_CURRENT)

            val views = RemoteViews(context.packageName, R.layout.provider_trash_clean)
            views.setOnClickPendingIntent(com.cylerix.android.keepsafe.R.id.iv_trash_clean, pi)
            views.setTextViewText(com.cylerix.android.keepsafe.R.id.tv_trash_clean, context.getString(com.android.skyunion.bonus.R.string.Home_JunkFiles))

            val manager = AppWidgetManager.getInstance(context)
            // Updating by ComponentName replaces the views of every placed instance of this
            // provider, not a single id.
            val componentName = ComponentName(context, TrashCleanProvider::class.java)
            Crashlytics.log(Log.ERROR, "NotificationCrash", "TrashCleanProvider")
            manager.updateAppWidget(componentName, views)
        }
    }

    /**
     * Both read and write permission must be granted, and the check uses the application context
     * rather than the broadcast context.
     */
    private fun hasStoragePermission(): Boolean {
        val application = BaseApp.getInstance()
        return PermissionsHelper.hasPermissions(application.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.READ_EXTERNAL_STORAGE)
    }

    fun checkUserId() {
        // Reads the 'user_bean_key' entry that CheckUpEventSuccess writes after a user-info
        // response.
        val model = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
        if (model != null && TextUtils.isEmpty(model.user_id)) {
        }
    }
}
