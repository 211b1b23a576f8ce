/*
 * A MutableLiveData that can re-post its current value to observers.
 */
package com.android.skyunion.bonus.data

import androidx.lifecycle.MutableLiveData

class BonusLiveData<T>: MutableLiveData<T>() {
    fun postSelf() {
        postValue(value)
    }
}
