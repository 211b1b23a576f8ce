/*
 * Logs the action of each broadcast it receives, twice with different formatting, and does nothing
 * else.
 */
package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.skyunion.android.base.utils.L;

public class KeepAliveBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.log("KeepAlive", "  intent.action ==>> " + intent.getAction());
        L.log("KeepAlive BroadcastReceiver   intent.action ==>> " + intent.getAction());
    }
}
