package com.cylerix.android.keepsafe.data;

/** RxBus event: the user's VIP state was refreshed from the server. */
public class CheckLoginCommand {
}
