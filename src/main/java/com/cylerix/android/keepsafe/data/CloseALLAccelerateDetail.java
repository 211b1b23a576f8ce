package com.cylerix.android.keepsafe.data;

/** EventBus event: every open boost result page finishes. */
public class CloseALLAccelerateDetail {
}
