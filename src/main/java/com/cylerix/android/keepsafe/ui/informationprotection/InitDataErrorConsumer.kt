/*
 * Logs errors from the background app-list load by their message, as the error handler of that
 * subscription.
 */
package com.cylerix.android.keepsafe.ui.informationprotection

import com.skyunion.android.base.utils.L
import io.reactivex.functions.Consumer

internal object InitDataErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        logError(throwable)
    }

    fun logError(e: Throwable) {
        L.error("ScanningCommand err " + e.message)
    }
}
