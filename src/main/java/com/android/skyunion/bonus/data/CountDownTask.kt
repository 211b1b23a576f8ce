/*
 * Pairs a task type with an Rx Disposable and a seconds counter.
 */
package com.android.skyunion.bonus.data

import io.reactivex.disposables.Disposable

data class CountDownTask(
    var type: String, var disposable: Disposable?, var curSeconds: Long
)
