/*
 * A CountDownTimer that broadcasts its progress over RxBus as a CountDownCommand. Each tick posts
 * the milliseconds remaining with paused set to false. Finishing posts 0 with paused set to true,
 * so subscribers can tell the end from a tick.
 */
package com.cylerix.android.keepsafe.lock.util;

import android.os.CountDownTimer;

import com.cylerix.android.keepsafe.command.CountDownCommand;
import com.skyunion.android.base.RxBus;

// 参数分别是总时间，倒计时间隔时间(都是毫秒)
public class CountDownTimerUtils extends CountDownTimer {
    /**
     * Created on the first callback and then reused. Every post sends the same mutated instance,
     * so subscribers should read its values at once rather than keep it.
     */
    CountDownCommand command;

    public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (command == null) {
            command = new CountDownCommand();
        }
        command.setCountDownMillis(millisUntilFinished);
        command.setPaused(false);
        RxBus.getInstance().post(command);
    }

    @Override
    public void onFinish() {
        if (command == null) {
            command = new CountDownCommand();
        }
        command.setCountDownMillis(0);
        command.setPaused(true);
        RxBus.getInstance().post(command);
    }
}
