package com.cylerix.android.keepsafe.command;

/** RxBus event: the floating-ball settings changed; the ball is (re)built. */
public class InitFloatBallCommand {
}
