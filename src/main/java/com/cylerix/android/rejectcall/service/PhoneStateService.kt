/*
 * Keeps a call-state listener registered with TelephonyManager while the service lives, and
 * rejects blocked incoming calls. onCreate registers the listener, and onDestroy unregisters it
 * and drops the reference. When a call starts ringing and rejecting is switched on, the listener
 * asks PhoneUtils whether to reject the number. If so, it hangs up, stores a reject record and
 * bumps the total count. onStartCommand passes a dialed number and task id from the start intent
 * to the listener, which stores them.
 */
package com.cylerix.android.rejectcall.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import com.cylerix.android.rejectcall.utils.HangUpTelephonyUtil
import com.cylerix.android.rejectcall.utils.PhoneUtils
import com.cylerix.android.rejectcall.utils.RejectConfigUtils

class PhoneStateService : Service() {
    private var telephonyManager: TelephonyManager? = null
    private var phoneStateListener: MyPhoneStateListener? = null

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("MyPhoneStateService", "onCreate")
        telephonyManager =
            getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        if (phoneStateListener == null) {
            phoneStateListener = MyPhoneStateListener(this)
        }
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start with extras must carry a non-null phoneNumber, or the !! below throws; a
        // missing taskId reads as 0.
        intent?.run {
            extras?.apply {
                val taskId = getLong("taskId")
                val phoneNumber = getString("phoneNumber")
                Log.i("拨打电话 ", "phoneNumber: $phoneNumber  taskId: $taskId")
                phoneStateListener?.onCallData(phoneNumber = phoneNumber!!, taskId = taskId)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("MyPhoneStateService", "onDestroy")
        // LISTEN_NONE stops the callbacks before the reference is cleared, so the system no longer
        // calls into the destroyed service.
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        phoneStateListener = null
    }

    private class MyPhoneStateListener(private val context: Context?) : PhoneStateListener() {
        private var incomingNumber: String? = null
        private var dialedNumber: String? = null
        private var taskId: Long = 0
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            // The on/off switch is read on each state change, so turning it off takes effect from
            // the next ring without restarting the service.
            if (!RejectConfigUtils.isRejectOpen()) {
                return
            }
            // Only RINGING is handled; offhook and idle changes pass through unchanged.
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    Log.d("MyPhoneStateService", "来电话了：$incomingNumber")
                    this.incomingNumber = incomingNumber
                    // hangUp picks the way to end the call that the Android version allows
                    if (PhoneUtils.shouldReject(context!!, incomingNumber)) {
                        // Hang-up, the saved record and the total count update always run
                        // together.
                        HangUpTelephonyUtil.hangUp(context)
                        PhoneUtils.saveRejectRecord(context, incomingNumber)
                        RejectConfigUtils.incrementAllRejectCount()
                    }
                }
            }
        }

        fun onCallData(phoneNumber: String, taskId: Long) {
            dialedNumber = phoneNumber
            this.taskId = taskId
            Log.d("MyPhoneStateService", "onCallData: $dialedNumber" + " taskId: $taskId")
        }
    }
}
