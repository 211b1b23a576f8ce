package com.cylerix.android.keepsafe.ui.clean;

/**
 * Options of a junk clean. With keepAll the clean keeps what the user may still want (APK
 * installers and the gallery thumbnails) and removes only caches, residual folders and ad/log
 * junk; the automatic (unattended) clean uses it.
 */
public class TrashCleanKeepConfig {
    public boolean keepAll;
}
