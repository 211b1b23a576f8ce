package com.skyunion.android.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.model.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device facts: display, memory, fingerprint, and the vendor system (ROM) the app runs on, which
 * decides the extra permission screens (pop-up from background, auto start) the app must show.
 */
public class DeviceUtils {
    private DeviceUtils() {
    }

    private static Context app() {
        return BaseApp.getInstance().getContext();
    }

    // ---- display ----

    public static int dp2px(float dp) {
        return (int) (dp2pxFloat(dp) + 0.5f);
    }

    public static float dp2pxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen size in pixels, "1080x2340". */
    public static String getScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDpi() {
        return String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi);
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    // ---- memory ----

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) am.getMemoryInfo(info);
        return info;
    }

    /** Bytes of RAM the system can still give out. */
    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /** Bytes of RAM in the device. */
    public static long getTotalMemory() {
        long total = memoryInfo(app()).totalMem;
        return total > 0 ? total : readMeminfo("MemTotal");
    }

    public static long getUsedMemory(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        long total = info.totalMem > 0 ? info.totalMem : readMeminfo("MemTotal");
        return Math.max(0, total - info.availMem);
    }

    /** Bytes of RAM in recent use ("Active" of /proc/meminfo; the used RAM if not readable). */
    public static long getActiveMemory(Context context) {
        long active = readMeminfo("Active");
        return active > 0 ? active : getUsedMemory(context);
    }

    /** Total RAM as text, "3.7GB". */
    public static String getRam() {
        return FileUtils.formatFileSize(getTotalMemory());
    }

    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.isLowRamDevice()) return true;
        return getTotalMemory() < 2L * 1024 * 1024 * 1024;
    }

    private static long readMeminfo(String field) {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith(field + ":")) {
                    Matcher m = Pattern.compile("(\\d+)").matcher(line);
                    if (m.find()) return Long.parseLong(m.group(1)) * 1024;
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        }
        return 0;
    }

    // ---- apps and files ----

    /** Apps the user can launch, other than this one. */
    public static List<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (info.packageName.equals(context.getPackageName())) continue;
            Intent launch = pm.getLaunchIntentForPackage(info.packageName);
            if (launch == null) continue;
            CharSequence label = pm.getApplicationLabel(info);
            apps.add(new AppInfo(info.packageName, label == null ? info.packageName : label.toString(), info));
        }
        return apps;
    }

    /** The file in the folder, making the folder if needed (the file itself is not created). */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) folder.mkdirs();
        return new File(folder, name);
    }

    // ---- identity ----

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** The Android id of this device and user. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? Build.FINGERPRINT.hashCode() + "" : id;
    }

    /** The CPU's name from /proc/cpuinfo, else the hardware name. */
    public static String getCpuModel() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int i = line.indexOf(':');
                    if (i > 0) return line.substring(i + 1).trim();
                }
            }
        } catch (IOException ignored) {
        }
        return Build.HARDWARE;
    }

    /** One line about the device for logs. */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + "), " + getScreen() + ", app " + ApkUtil.getVersionName(context);
    }

    /** USB debugging is on. */
    public static boolean isAdbEnabled() {
        return Settings.Global.getInt(app().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    // ---- fingerprint ----

    /** The device has a fingerprint sensor. */
    @SuppressWarnings("deprecation")
    public static boolean isFingerprintHardwareDetected() {
        try {
            return FingerprintManagerCompat.from(app()).isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** A fingerprint sensor with at least one enrolled finger. */
    @SuppressWarnings("deprecation")
    public static boolean isFingerprintAvailable() {
        try {
            FingerprintManagerCompat fm = FingerprintManagerCompat.from(app());
            return fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    // ---- vendor systems ----

    private static String prop(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object v = get.invoke(null, key);
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean maker(String... names) {
        String m = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.US);
        for (String n : names) if (m.contains(n)) return true;
        return false;
    }

    public static boolean isXiaomi() {
        return maker("xiaomi", "redmi", "poco");
    }

    public static boolean isHuawei() {
        return maker("huawei", "honor");
    }

    public static boolean isOppo() {
        return maker("oppo", "realme", "oneplus");
    }

    public static boolean isVivo() {
        return maker("vivo", "iqoo");
    }

    public static boolean isSamsung() {
        return maker("samsung");
    }

    private static boolean isMeizu() {
        return maker("meizu");
    }

    /** Xiaomi's MIUI. */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(prop("ro.miui.ui.version.name")) || isXiaomi();
    }

    /** Huawei's EMUI. */
    public static boolean isEmui() {
        return !TextUtils.isEmpty(prop("ro.build.version.emui")) || isHuawei();
    }

    /** A system that numbers its own version (EMUI); see {@link #getRomVersion()}. */
    public static boolean isVersionedRom() {
        return isEmui();
    }

    /** Version of the vendor system: EMUI "EmotionUI_4.1" gives 4.1, MIUI "V12" gives 12; else 0. */
    public static double getRomVersion() {
        String v = isEmui() ? prop("ro.build.version.emui") : prop("ro.miui.ui.version.name");
        Matcher m = Pattern.compile("(\\d+(\\.\\d+)?)").matcher(v);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    /** Build time of the system, in seconds. */
    public static long getRomBuildTime() {
        return Build.TIME / 1000;
    }

    /** MIUI, whose builds from August 2016 on have the pop-up permission ({@link #getRomBuildTime()}). */
    public static boolean isDatedRom() {
        return isMiui();
    }

    /** MIUI has its own "display pop-up windows" permission setting. */
    public static boolean hasPopupPermissionSetting() {
        return isMiui();
    }

    /** Systems that ask for a permission before an app shows windows from the background. */
    public static boolean requiresPopupPermission() {
        return isMiui() || isVivo() || isOppo();
    }

    public static boolean isBackgroundPopRom() {
        return isMiui();
    }

    public static boolean isOtherBackgroundPopRom() {
        return isVivo() || isOppo();
    }

    /** The background pop-up permission can be read back on this system (MIUI, Vivo). */
    public static boolean isBackgroundPopCheckableRom() {
        return isMiui() || isVivo();
    }

    public static boolean isBackgroundPopupCheckSupported() {
        return isBackgroundPopCheckableRom();
    }

    public static boolean isBackgroundPopupUncheckable() {
        return requiresPopupPermission() && !isBackgroundPopCheckableRom();
    }

    public static boolean canBackgroundPop() {
        return !requiresPopupPermission();
    }

    public static boolean isBackgroundPopupRestricted() {
        return requiresPopupPermission();
    }

    public static boolean needsBackgroundPopupPermission() {
        return isVivo();
    }

    public static boolean isBgPopLegacyDevice() {
        return isMiui();
    }

    public static boolean isBgPopConfirmDevice() {
        return isVivo() || isOppo();
    }

    /** Systems with an auto-start manager that keeps apps from starting in the background. */
    public static boolean isAutoStartRom() {
        return isMiui() || isEmui() || isOppo() || isVivo() || isMeizu();
    }

    public static boolean isSelfStartRom() {
        return isAutoStartRom();
    }

    public static boolean isAutoLaunchRestrictedRom() {
        return isAutoStartRom();
    }

    public static boolean hasAutoLaunchManager() {
        return isAutoStartRom();
    }

    public static boolean needsBackgroundStartPermission() {
        return isVivo() || isOppo();
    }

    public static boolean isBackgroundStartRestricted() {
        return isAutoStartRom();
    }

    /** The app lock needs an extra vendor permission (background pop-ups) on this system. */
    public static boolean requiresExtraPermission() {
        return requiresPopupPermission();
    }

    /** Vendor systems that limit background work. */
    public static boolean hasCustomRom() {
        return isMiui() || isEmui();
    }

    public static boolean hasVendorRom() {
        return isOppo() || isVivo();
    }

    public static boolean hasRestrictedRom() {
        return isMeizu() || isSamsung();
    }

    public static boolean isBackgroundLimitedRom() {
        return hasCustomRom();
    }

    public static boolean isBackgroundLimitedVendor() {
        return hasVendorRom();
    }

    /** Systems that confirm each permission in their own dialog (MIUI, EMUI). */
    public static boolean needsPermissionConfirm() {
        return isMiui() || isEmui();
    }

    public static boolean needsPermissionConfirmOnOldSdk() {
        return isOppo() || isVivo();
    }
}
