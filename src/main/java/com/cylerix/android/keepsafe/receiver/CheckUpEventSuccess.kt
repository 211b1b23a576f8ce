/*
 * An RxJava success consumer, used through one shared instance, that stores the returned user
 * model and passes its user id to event reporting. Both happen only when the response carries data
 * with a non-empty user_id; otherwise nothing is saved.
 */
package com.cylerix.android.keepsafe.receiver

import android.text.TextUtils

import com.cylerix.android.keepsafe.statistics.UpEventUtil
import com.skyunion.android.base.common.UserModel
import com.skyunion.android.base.net.model.ResponseModel
import com.skyunion.android.base.utils.SPHelper

import io.reactivex.functions.Consumer

/**
 * NetWorkChange的回调
 */
class CheckUpEventSuccess : Consumer<Any> {

    companion object {
        val instance : CheckUpEventSuccess = CheckUpEventSuccess()
    }

    @Throws(Exception::class)
    override fun accept(responseModel: Any) {
        saveUser(responseModel as ResponseModel<UserModel>)
    }

    fun saveUser(responseModel: ResponseModel<UserModel>) {
        // 保存用户信息
        if (responseModel.data != null && !TextUtils.isEmpty(responseModel.data.user_id)) {
            // This is the key that NetWorkStateReceiver checks, so once it holds a user id, later
            // network changes stop requesting user info.
            SPHelper.getInstance().putObject("user_bean_key", responseModel.data)
            UpEventUtil.setUserId(responseModel.data.user_id)
        }
    }
}
