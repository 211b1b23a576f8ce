package com.cylerix.android.keepsafe.data;

/** EventBus event: every open junk-clean result page finishes. */
public class CloseALLTrashResult {
}
