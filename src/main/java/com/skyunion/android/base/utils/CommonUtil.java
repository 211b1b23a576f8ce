package com.skyunion.android.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.skyunion.android.base.common.PropertiesModel;

import java.util.List;

/** Small helpers shared by the screens: click debounce, market/browser links, sharing. */
public class CommonUtil {
    private static final String PROPERTIES_KEY = "properties_model";
    private static final String REPORT_DAY_KEY = "unlock_report_day";
    private static final String DAEMON_DISABLED_KEY = "daemon_disabled";
    private static final long FAST_CLICK_MS = 500;
    private static final long NETWORK_EVENT_MS = 1000;

    private static long lastClickTime;
    private static long lastNetworkEvent;
    private static String userId;

    private CommonUtil() {
    }

    /** True when called again within half a second (a double tap to ignore). */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    /** True when a network change came less than a second after the previous one. */
    public static synchronized boolean shouldSkip() {
        long now = SystemClock.elapsedRealtime();
        boolean skip = lastNetworkEvent != 0 && now - lastNetworkEvent < NETWORK_EVENT_MS;
        lastNetworkEvent = now;
        return skip;
    }

    /** True the first time a day: the unlock event is reported once a day. */
    public static boolean shouldReport() {
        String today = TimeUtil.getTodayDate();
        SPHelper sp = SPHelper.getInstance();
        if (today.equals(sp.getString(REPORT_DAY_KEY, null))) return false;
        sp.putString(REPORT_DAY_KEY, today);
        return true;
    }

    /** The keep-alive daemon is switched off (SP "daemon_disabled"). */
    public static boolean isDaemonDisabled() {
        return SPHelper.getInstance().getBoolean(DAEMON_DISABLED_KEY, false);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** The content view of the activity, to anchor pop-ups to. */
    public static View getRootView(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        return content != null ? content : activity.getWindow().getDecorView();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || className == null) return false;
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (className.equals(info.service.getClassName())) return true;
        }
        return false;
    }

    /** The user id the crash and analytics logs are tagged with. */
    public static void setUserId(String id) {
        userId = id;
        Log.i("CommonUtil", "user id " + id);
    }

    public static void launchApp(Context context, String packageName) {
        if (context == null || packageName == null) return;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        start(context, intent);
    }

    public static PropertiesModel getProperties() {
        PropertiesModel model = SPHelper.getInstance().getObject(PROPERTIES_KEY, PropertiesModel.class);
        return model != null ? model : new PropertiesModel();
    }

    public static void saveProperties(PropertiesModel model) {
        SPHelper.getInstance().putObject(PROPERTIES_KEY, model);
    }

    /** Opens the target: an installed package is launched, a URI is viewed, else the market page. */
    public static void open(Context context, String target) {
        if (context == null || target == null) return;
        if (target.contains("://")) {
            openBrowser(context, target);
            return;
        }
        PackageManager pm = context.getPackageManager();
        if (pm.getLaunchIntentForPackage(target) != null) {
            launchApp(context, target);
        } else {
            openMarket(context, target);
        }
    }

    /** The app's store page: the market app if there is one, else the web page. */
    public static void openMarket(Context context, String packageName) {
        if (context == null || packageName == null) return;
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!start(context, market)) {
            openBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openBrowser(Context context, String url) {
        if (context == null || url == null) return;
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the URI in an app that handles it, else the fallback URL in the browser. */
    public static void openUriWithFallback(Context context, String uri, String fallbackUrl) {
        if (context == null) return;
        if (uri == null || !start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)))) {
            openBrowser(context, fallbackUrl);
        }
    }

    /** Shares "content url" as plain text through the system chooser. */
    public static void shareText(Context context, String subject, String chooserTitle, String content, String url) {
        if (context == null) return;
        StringBuilder text = new StringBuilder();
        if (content != null) text.append(content);
        if (url != null && !url.isEmpty()) {
            if (text.length() > 0) text.append(' ');
            text.append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        start(context, Intent.createChooser(send, chooserTitle));
    }

    /** The text, or "" for null. */
    public static String formatText(String text) {
        return text == null ? "" : text.trim();
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (path == null) return "";
        int i = path.lastIndexOf('/');
        return i >= 0 ? path.substring(i + 1) : path;
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
