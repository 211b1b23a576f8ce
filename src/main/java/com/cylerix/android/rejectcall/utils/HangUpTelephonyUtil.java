package com.cylerix.android.rejectcall.utils;

import android.content.Context;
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
        try {
            TelephonyManager tManager = (TelephonyManager)mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> clazzTM = Class.forName(tManager.getClass().getName());
            Method methodGetITelephony = clazzTM.getDeclaredMethod("getITelephony");
            methodGetITelephony.setAccessible(true);
            ITelephony iTelephony = (ITelephony) methodGetITelephony
                    .invoke(tManager);
            iTelephony.endCall();
            Log.d("MyPhoneStateService", "挂断");
        } catch (Exception localException) {
            // Log.d rejects a null message, and reflection exceptions often carry none
            Log.d("", String.valueOf(localException.getMessage()));
        }
    }
}
