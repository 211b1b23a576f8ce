package com.android.skyunion.bonus.core

import androidx.annotation.MainThread

/**
 * 消息观察者消息客户端
 */
interface MsgObserver {
    /**
     * 消息通知客户端
     */
    @MainThread
    fun sendToClient(json: String)
}
