package com.cylerix.android.rejectcall.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;

import androidx.core.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

/**
 *  反射调用隐藏的挂断api
 */

public class HangUpTelephonyUtil {

    /**
     * Ends the current call through the hidden getITelephony method, reached by reflection. Any
     * failure, including that method being absent, is caught and only logged, so callers cannot
     * tell whether the call ended.
     */
    public static void hangUp(Context mContext) {
        // Android 9+ ends calls through TelecomManager (needs ANSWER_PHONE_CALLS); the hidden
        // ITelephony.endCall below is only reachable up to Android 8.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecom = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
            if (telecom != null && ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                telecom.endCall();
            }
            return;
        }
        try {
            TelephonyManager tManager = (TelephonyManager)mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> clazzTM = Class.forName(tManager.getClass().getName());
            Method methodGetITelephony = clazzTM.getDeclaredMethod("getITelephony");
            methodGetITelephony.setAccessible(true);
            ITelephony iTelephony = (ITelephony) methodGetITelephony
                    .invoke(tManager);
            // endCall is gone from the SDK's ITelephony, so it is reached by reflection too
            iTelephony.getClass().getMethod("endCall").invoke(iTelephony);
            Log.d("MyPhoneStateService", "挂断");
        } catch (Exception e) {
            // Log.d rejects a null message, and reflection exceptions often carry none
            Log.d("", String.valueOf(e.getMessage()));
        }
    }
}
