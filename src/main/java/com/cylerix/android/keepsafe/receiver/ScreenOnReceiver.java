/*
 * Relays screen events as app broadcasts: screen-on sends "auto_check" and screen-off sends
 * "ram_rom_cancel", while any other action is ignored.
 */
package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @ClassName: ScreenOnReceiver.java
 * @Description: 锁屏事件广播接收者
 */

public class ScreenOnReceiver extends BroadcastReceiver {

    /**
     * 用于锁屏和解锁屏幕的广播接收者
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a null String throws NullPointerException, so an intent without an action
        // would crash here.
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                //发送自动检查的广播
                context.sendBroadcast(new Intent("auto_check"));
                break;
            case Intent.ACTION_SCREEN_OFF:
                Intent ramRomIntent = new Intent("ram_rom_cancel");
                context.sendBroadcast(ramRomIntent);
                break;
            default:
                break;
        }
    }
}
