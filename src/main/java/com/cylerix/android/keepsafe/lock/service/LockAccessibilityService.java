/*
 * Tracks which app's window is in front by listening for accessibility window-state changes and
 * storing that package in the static currentPackageName, which other classes can read without a
 * reference to the service. System UI windows, permission screens, input methods and dialogs are
 * ignored, so they do not replace the app beneath them. Connecting sets a SPHelper flag and
 * onDestroy clears it, recording whether the service is connected.
 */
package com.cylerix.android.keepsafe.lock.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.Trace;

public class LockAccessibilityService extends AccessibilityService {
    /**
     * Null until the first window change that passes the filters; after that it holds the last
     * accepted package.
     */
    public static String currentPackageName;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        SPHelper.getInstance().putBoolean("flag_access_service_connected", true);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes count; content and focus events never update the tracked
        // package.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return;
        CharSequence packageName = event.getPackageName();
        if (TextUtils.isEmpty(packageName)) return;
        // Windows owned by the framework package "android" are skipped, so the package tracked
        // before them is kept.
        if ("android".contentEquals(packageName)) return;
        if (isIgnoredWindow(packageName.toString(), event.getClassName())) return;
        if (!packageName.toString().equals(currentPackageName)) {
            currentPackageName = packageName.toString();
        }
        Trace.log("service access pkgName >>> " + currentPackageName + "  className >>> " + event.getClassName());
    }

    /**
     * 设置忽略窗口
     */
    private boolean isIgnoredWindow(String packageName, CharSequence className) {
        // With no class name, only the package checks could apply, and those need a class name, so
        // nothing is ignored.
        if (className == null) return false;
        //状态栏点击窗口
        if ("com.android.systemui".equals(packageName) && (TextUtils.indexOf(className, "statusbar") >= 0 || TextUtils.indexOf(className, "FrameLayout") >= 0)) {
            return true;
        }
        //包安装窗口
        if ("com.google.android.packageinstaller".equals(packageName) && TextUtils.indexOf(className, "permission.ui") >= 0) {
            return true;
        }
        // Matches the text anywhere in the class name, so any class whose name contains
        // "android.app.Dialog" or "android.inputmethodservice" is ignored whatever its package.
        return TextUtils.indexOf(className, "android.inputmethodservice") >= 0
                || TextUtils.indexOf(className, "android.app.Dialog") >= 0;
    }

    @Override
    public void onInterrupt() {
        L.log("LockAccessibilityService onInterrupt");

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before super.onDestroy so it reads false as soon as teardown starts.
        SPHelper.getInstance().putBoolean("flag_access_service_connected", false);
        super.onDestroy();
    }
}
