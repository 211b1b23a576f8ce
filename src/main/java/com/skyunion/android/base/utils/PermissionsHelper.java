package com.skyunion.android.base.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions and the system screens of the special ones (usage access, overlay,
 * accessibility, notification access, location service).
 * <p>
 * A request asks the system through a hidden fragment of the host activity. The result goes to
 * {@link PermissionListener#onSucceed}/{@link PermissionListener#onFailed} of the host (the
 * fragment or activity passed in, or the context). When the system says a reason should be
 * shown first, the {@link RationaleListener} gets a {@link Rationale}: resume() asks, cancel()
 * reports the denial.
 */
public class PermissionsHelper {
    public static final int DEFAULT_REQUEST_CODE = 100;
    private static final String FRAGMENT_TAG = "permissions_helper_request";

    private PermissionsHelper() {
    }

    // ---- checks ----

    /** All the permissions are granted (special ones included, e.g. overlay, notification access). */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) return false;
        if (permissions == null) return true;
        for (String p : permissions) {
            if (!isGranted(context, p)) return false;
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        if (permission == null) return true;
        switch (permission) {
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return canDrawOverlays(context);
            case Manifest.permission.PACKAGE_USAGE_STATS:
                return hasUsageStatsPermission(context);
            case Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE:
                return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
            case Manifest.permission.BIND_ACCESSIBILITY_SERVICE:
                return isAccessibilityEnabled(context);
            case Manifest.permission.WRITE_SETTINGS:
                return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
            default:
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(context.getPackageName() + "/");
    }

    /** True when one of the denied permissions was denied for good ("don't ask again"): no rationale is shown for it. */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> denied) {
        for (String p : denied) if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) return true;
        return false;
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /** The app may read app usage (needed to see which app is in front). */
    @SuppressWarnings("deprecation")
    public static boolean hasUsageStatsPermission(Context context) {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT < 21) return true;
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (ops == null) return false;
        int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** The system has a usage-access settings screen. */
    public static boolean isUsageStatsAvailable(Context context) {
        if (Build.VERSION.SDK_INT < 21) return false;
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        if (Build.VERSION.SDK_INT >= 28) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean hasLocationPermission(Context context) {
        return hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The app may show windows while in the background: the overlay permission, and on MIUI the
     * vendor's own "background pop-up" app-op (10021), which is read where the system lets us.
     */
    public static boolean hasBackgroundPopPermission(Context context) {
        if (!canDrawOverlays(context)) return false;
        if (!DeviceUtils.isMiui() || Build.VERSION.SDK_INT < 19) return true;
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            java.lang.reflect.Method m = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object r = m.invoke(ops, 10021, Process.myUid(), context.getPackageName());
            return r instanceof Integer && (Integer) r == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    // ---- requests ----

    /**
     * Asks for the permissions. {@code host} is the asking fragment or activity (or null): it
     * gets the result if it is a {@link PermissionListener} and gives the reason if it is a
     * {@link RationaleListener}.
     */
    public static void requestPermissions(Context context, Object host, String... permissions) {
        RationaleListener rationale = host instanceof RationaleListener ? (RationaleListener) host : null;
        requestPermissions(context, host, DEFAULT_REQUEST_CODE, rationale, permissions);
    }

    public static void requestPermissions(Context context, Object host, int requestCode,
                                          RationaleListener rationale, String... permissions) {
        PermissionListener callback = host instanceof PermissionListener ? (PermissionListener) host
                : context instanceof PermissionListener ? (PermissionListener) context
                : rationale instanceof PermissionListener ? (PermissionListener) rationale : null;
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String p : permissions) if (!isGranted(context, p)) denied.add(p);
        }
        List<String> all = permissions == null ? new ArrayList<>() : Arrays.asList(permissions);
        if (denied.isEmpty()) {
            if (callback != null) callback.onSucceed(requestCode, all);
            return;
        }
        FragmentActivity activity = findActivity(host, context);
        if (activity == null || activity.isFinishing()) {
            if (callback != null) callback.onFailed(requestCode, denied);
            return;
        }
        RequestFragment fragment = RequestFragment.attach(activity);
        if (fragment == null) {
            if (callback != null) callback.onFailed(requestCode, denied);
            return;
        }
        fragment.start(requestCode, denied.toArray(new String[0]), all, rationale, callback);
    }

    private static FragmentActivity findActivity(Object host, Context context) {
        if (host instanceof Fragment && ((Fragment) host).getActivity() != null) {
            return ((Fragment) host).getActivity();
        }
        if (host instanceof FragmentActivity) return (FragmentActivity) host;
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof FragmentActivity) return (FragmentActivity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Hidden fragment that asks the system and passes the answer on. */
    public static class RequestFragment extends Fragment {
        private int requestCode;
        private List<String> all;
        private PermissionListener callback;

        static RequestFragment attach(FragmentActivity activity) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.isStateSaved()) return null;
            Fragment found = fm.findFragmentByTag(FRAGMENT_TAG);
            if (found instanceof RequestFragment) return (RequestFragment) found;
            RequestFragment f = new RequestFragment();
            fm.beginTransaction().add(f, FRAGMENT_TAG).commitNowAllowingStateLoss();
            return f;
        }

        void start(final int code, final String[] denied, List<String> all, RationaleListener rationale,
                   PermissionListener callback) {
            this.requestCode = code;
            this.all = all;
            this.callback = callback;
            boolean showReason = false;
            for (String p : denied) {
                if (shouldShowRequestPermissionRationale(p)) showReason = true;
            }
            if (showReason && rationale != null) {
                rationale.showRequestPermissionRationale(code, new Rationale() {
                    @Override
                    public void resume() {
                        ask(code, denied);
                    }

                    @Override
                    public void cancel() {
                        if (RequestFragment.this.callback != null) {
                            RequestFragment.this.callback.onFailed(code, Arrays.asList(denied));
                        }
                    }
                });
            } else {
                ask(code, denied);
            }
        }

        @SuppressWarnings("deprecation")
        private void ask(int code, String[] denied) {
            if (!isAdded()) return;
            requestPermissions(denied, code & 0xFFFF);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(code, permissions, grantResults);
            List<String> failed = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    failed.add(permissions[i]);
                }
            }
            if (permissions.length == 0 && all != null) {
                Context ctx = getContext();
                for (String p : all) if (ctx == null || !isGranted(ctx, p)) failed.add(p);
            }
            PermissionListener cb = callback;
            callback = null;
            if (cb == null) return;
            if (failed.isEmpty()) cb.onSucceed(requestCode, all);
            else cb.onFailed(requestCode, failed);
        }
    }

    // ---- system screens ----

    private static void open(Context context, Intent intent, int requestCode) {
        try {
            if (context instanceof Activity && requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Intent fallback = new Intent(Settings.ACTION_SETTINGS);
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(fallback);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private static Uri packageUri(Context context) {
        return Uri.parse("package:" + context.getPackageName());
    }

    public static void openUsageAccessSettings(Context context, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (Build.VERSION.SDK_INT >= 29) intent.setData(packageUri(context));
        open(context, intent, requestCode);
    }

    public static void openAccessibilitySettings(Context context, int requestCode) {
        open(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode);
    }

    /** The overlay ("draw over other apps") screen; {@code newTask} opens it outside this task. */
    public static void requestOverlayPermission(Context context, int requestCode, boolean newTask) {
        Intent intent = Build.VERSION.SDK_INT >= 23
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context))
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(context, intent, newTask ? -1 : requestCode);
    }

    /** The notification-access screen. */
    public static void requestSpecialPermission(Context context, int requestCode) {
        open(context, new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), requestCode);
    }

    public static void requestLocationService(Context context, int requestCode) {
        open(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    public static void openLocationServiceSettings(Context context) {
        open(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), -1);
    }

    public static void openWifiServiceSettings(Context context) {
        open(context, new Intent(Settings.ACTION_WIFI_SETTINGS), -1);
    }

    public static void openDeveloperOptions(Context context) {
        open(context, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), -1);
    }

    /** This app's system page, where its permissions are. */
    public static void openPermissionSettings(Context context, int requestCode) {
        openAppDetailsSettings(context, requestCode, context.getPackageName());
    }

    public static void openAppDetailsSettings(Context context, int requestCode, String packageName) {
        String pkg = packageName != null ? packageName : context.getPackageName();
        open(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)), requestCode);
    }
}
