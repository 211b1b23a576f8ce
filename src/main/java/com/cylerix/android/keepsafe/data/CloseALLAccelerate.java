package com.cylerix.android.keepsafe.data;

/** EventBus event: every open boost/cool/save scan page finishes. */
public class CloseALLAccelerate {
}
