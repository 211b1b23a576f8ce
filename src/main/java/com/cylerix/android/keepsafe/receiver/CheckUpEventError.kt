/*
 * An RxJava error consumer, used through one shared instance, that casts the value it receives to
 * Throwable and logs only its message under the AlarmService tag.
 */
package com.cylerix.android.keepsafe.receiver

import com.skyunion.android.base.utils.L

import io.reactivex.functions.Consumer

/**
 * NetWorkChange 回调
 */
class CheckUpEventError : Consumer<Any> {

    companion object {
        val instance: CheckUpEventError = CheckUpEventError()
    }

    @Throws(Exception::class)
    override fun accept(throwable: Any) {
        logError(throwable as Throwable)
    }

    fun logError(throwable: Throwable) {
        L.debug("AlarmService", "getSnid err = " + throwable.message)
    }

}
