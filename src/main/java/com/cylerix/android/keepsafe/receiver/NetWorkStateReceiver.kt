/*
 * Reacts to connectivity broadcasts by requesting user info from DataManager once a network is
 * connected and no user id has been stored yet. onReceive decides whether a network is up. Below
 * API 21 it uses the wifi and mobile NetworkInfo; from API 21 it uses the active network. Every
 * connected case calls checkUpEvent. checkUpEvent fetches on the io scheduler, delivers on the
 * main thread, and hands results to the shared CheckUpEventSuccess and CheckUpEventError
 * instances. A successful save under 'user_bean_key' makes later broadcasts skip the request.
 */
package com.cylerix.android.keepsafe.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils

import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.util.LogUtil
import com.skyunion.android.base.common.UserModel
import com.skyunion.android.base.utils.CommonUtil
import com.skyunion.android.base.utils.L
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NetWorkStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // When shouldSkip() returns true, the whole handler is skipped: no logging and no request.
        if (CommonUtil.shouldSkip()) {
            return
        }
        // Below API 21, wifi and mobile are checked separately, and any connected one triggers
        // checkUpEvent. If one NetworkInfo is null, the other one alone decides.
        if (Build.VERSION.SDK_INT < 21) {
            // 获得ConnectivityManager对象
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    ?: return
            // 获取ConnectivityManager对象对应的NetworkInfo对象
            // 获取WIFI连接的信息
            val wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            // 获取移动数据连接的信息
            val dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

            // When both infos exist, the three connected combinations differ only in their log
            // line, and each calls checkUpEvent exactly once.
            if (wifiNetworkInfo != null && dataNetworkInfo != null) {

                if (wifiNetworkInfo.isConnected && dataNetworkInfo.isConnected) {
                    // 移动网络和WIFI都在活动
                    L.debug("WIFI已连接,移动数据已连接")
                    checkUpEvent()
                } else if (wifiNetworkInfo.isConnected && !dataNetworkInfo.isConnected) {
                    // WiFi在活动，而移动网络是断开的
                    L.debug(getNetworkTypeName(wifiNetworkInfo.type) + "连上")
                    checkUpEvent()
                } else if (!wifiNetworkInfo.isConnected && dataNetworkInfo.isConnected) {
                    // 移动网络在活动 WiFi是断开的
                    L.debug(getNetworkTypeName(dataNetworkInfo.type) + "连上")
                    checkUpEvent()
                } else {
                    // 都断开了
                    L.debug("WIFI已断开,移动数据已断开")
                }
            } else if (wifiNetworkInfo?.isConnected == true || dataNetworkInfo?.isConnected == true) {
                L.debug("NetWorkStateReceiver 连上")
                checkUpEvent()
            }
        } else {
            // 获得ConnectivityManager对象
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when no default network is active, and then nothing is
            // logged and no request is made.
            val currentNetworkInfo = connMgr.activeNetworkInfo

            if (null != currentNetworkInfo) {

                if (currentNetworkInfo.isConnected) {
                    L.debug("NetWorkStateReceiver " + this.getNetworkTypeName(currentNetworkInfo.type) + "连上")
                    checkUpEvent()
                } else {
                    L.debug("NetWorkStateReceiver " + this.getNetworkTypeName(currentNetworkInfo.type) + "断开")
                }

                // 移动数据:0  wifi : 1
                currentNetworkInfo.type
            }
        }
    }

    private fun checkUpEvent() {
        val model = SPHelper.getInstance().getObject("user_bean_key", UserModel::class.java)
        // A missing model and an empty user_id both count as not yet registered, so the request is
        // repeated on every connected broadcast until a response with a non-empty id has been
        // stored.
        if (model == null || TextUtils.isEmpty(model.user_id)) {
            LogUtil.log("AlarmService", "网络变化，snid还没有，报launchEvent")
            // The subscription is not tied to the receiver, so the result arrives after onReceive
            // has already returned.
            DataManager.getInstance().userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CheckUpEventSuccess.instance, CheckUpEventError.instance)
        } else {
            LogUtil.log("AlarmService", "网络变化，snid已经有了，不报launchEvent")
        }
    }

    /**
     * Any type other than mobile or wifi, ethernet for example, yields an empty string, so the log
     * shows only the suffix.
     */
    private fun getNetworkTypeName(type: Int): String {
        var typeName = ""
        if (type == ConnectivityManager.TYPE_MOBILE) {
            typeName = "移动数据网络"
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            typeName = "WIFI网络"
        }
        return typeName
    }
}
