/*
 * Builds and pushes a home-screen widget with a single button. onUpdate and the refresh broadcast
 * both inflate the same layout and set the boost label. Both then attach a PendingIntent that
 * broadcasts the click action back to this same provider. onReceive sorts broadcasts by action: a
 * click reports an event, shows a floating window and refreshes VIP status, and the enabled
 * broadcast reports a show event. Nothing is kept between broadcasts except the tag.
 */
package com.cylerix.android.keepsafe.provider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.RemoteViews
import com.android.skyunion.statistics.Crashlytics
import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.cylerix.android.keepsafe.util.LogUtil
import com.cylerix.android.keepsafe.util.refreshVipStatus
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.ikeepapps.android.novasecurity.R
import com.skyunion.android.base.common.UserModel
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper

class AccelerateProvider : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // The base implementation is called first; the views built below then overwrite whatever
        // state the widgets had.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        LogUtil.log(tag, "onUpdate调用")
        val remoteViews = RemoteViews(
            context.packageName,
            R.layout.provider_accelerate
        )
        remoteViews.setTextViewText(
            com.cylerix.android.keepsafe.R.id.tv_accelerate,
            context.getString(com.android.skyunion.bonus.R.string.Home_PhoneBoost)
        )
        // The explicit component makes the tap broadcast reach only this provider. Request code 0
        // with FLAG_UPDATE_CURRENT means every build reuses one PendingIntent and replaces its
        // extras, instead of piling up new ones.
        val myPending = PendingIntent.getBroadcast(
            context,
            0,
            Intent("candroid.appwidget.action.CLICK").setComponent(
                ComponentName(
                    context,
                    AccelerateProvider::class.java
                )
            ),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews.setOnClickPendingIntent(com.cylerix.android.keepsafe.R.id.iv_accelerate, myPending)
        // One RemoteViews object is applied to each id in turn. An empty id array leaves every
        // widget untouched.
        for (element in appWidgetIds) {
            LogUtil.log(tag, "appWidgetId为$element")
            Crashlytics.log(6, "NotificationCrash", "AccelerateProvider")
            appWidgetManager.updateAppWidget(element, remoteViews)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class first sends the standard widget actions to their callbacks, such as
        // update to onUpdate. Those actions match no branch below, so they are handled only once.
        super.onReceive(context, intent)
        LogUtil.log(tag, "onReceive调用,action为" + intent?.action)
        // Taps are recognised only by this exact action string, which is the one set on the
        // PendingIntent; the refresh and the enabled event are handled beside it.
        run {
            // With a null context no branch runs at all. The run block only groups the statements.
            if (context != null) {
                when (intent?.action) {
                    "android.appwidget.action.APPWIDGET_REFRESH" -> {
                        LogUtil.log(tag, "AccelerateProvider onReceive调用,刷新桌面控件")
                        val remoteViews = RemoteViews(
                            context.packageName,
                            R.layout.provider_accelerate
                        )
                        // If the label lookup throws, the text keeps the layout's default and the
                        // click wiring and update below still go ahead.
                        try {
                            remoteViews.setTextViewText(
                                com.cylerix.android.keepsafe.R.id.tv_accelerate,
                                context.getString(com.android.skyunion.bonus.R.string.Home_PhoneBoost)
                            )
                        } catch (e: Exception) {
                            L.log("Home_PhoneBoost:error")
                        }
                        val myPending = PendingIntent.getBroadcast(
                            context,
                            0,
                            Intent("candroid.appwidget.action.CLICK").setComponent(
                                ComponentName(
                                    context,
                                    AccelerateProvider::class.java
                                )
                            ),
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                        remoteViews.setOnClickPendingIntent(com.cylerix.android.keepsafe.R.id.iv_accelerate, myPending)
                        val appWidgetManager = AppWidgetManager.getInstance(context)
                        // This update is by ComponentName, so every placed instance of this
                        // provider gets the same views at once. onUpdate, by contrast, goes id by
                        // id.
                        appWidgetManager.updateAppWidget(
                            ComponentName(context, AccelerateProvider::class.java),
                            remoteViews
                        )
                    }
                    "candroid.appwidget.action.CLICK" -> {//点击
                        // The click event is reported before the floating window opens and before
                        // the VIP status refresh starts.
                        UpEventUtil.reportEventWithContext("1*1_SpeedUp_Click", context)
                        checkUser()
                        FloatWindow.showHomeWidgetAccelerate(context)
                        refreshVipStatus()
                    }
                    AppWidgetManager.ACTION_APPWIDGET_ENABLED -> {//安装时
                        //桌面组件首次Show
                        UpEventUtil.reportEventWithContext("1*1*1_SpeedUp_Show", context)
                    }
                }
            }
        }
    }


    fun checkUser() {
        val user = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
        if ((user != null && !TextUtils.isEmpty(user.user_id))) {
        }
    }

    companion object {

        /**
         * The private setter lets other code read the log tag, but only this class can change it.
         */
        var tag = "AccelerateProvider"
            private set
    }
}
