// Stand-in for SoulPermission (com.qw.soul.permission), which no registry here serves: runtime permission
// checks and requests over the platform permission API.
package com.qw.soul.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks and requests runtime permissions. Requests are made from the activity in front (followed
 * through activity callbacks once the instance exists) with a view-less fragment.
 */
public final class SoulPermission {
    private static volatile SoulPermission instance;

    private final Application application;
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    private SoulPermission(Application application) {
        this.application = application;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) { topActivity = new WeakReference<>(a); }
                @Override public void onActivityStarted(Activity a) { }
                @Override public void onActivityResumed(Activity a) { topActivity = new WeakReference<>(a); }
                @Override public void onActivityPaused(Activity a) { }
                @Override public void onActivityStopped(Activity a) { }
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                @Override public void onActivityDestroyed(Activity a) {
                    if (topActivity.get() == a) {
                        topActivity = new WeakReference<>(null);
                    }
                }
            });
        }
    }

    /** Optional: start following activities from the application's start. */
    public static void init(Application application) {
        if (instance == null) {
            synchronized (SoulPermission.class) {
                if (instance == null) {
                    instance = new SoulPermission(application);
                }
            }
        }
    }

    public static SoulPermission getInstance() {
        if (instance == null) {
            init(currentApplication());
        }
        return instance;
    }

    public Permission[] checkPermissions(String... names) {
        Activity activity = topActivity();
        Context context = activity != null ? activity : application;
        Permission[] result = new Permission[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = state(context, activity, names[i]);
        }
        return result;
    }

    public void checkAndRequestPermission(final String name, final CheckRequestPermissionListener listener) {
        checkAndRequestPermissions(Permissions.build(name), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                listener.onPermissionOk(allPermissions[0]);
            }

            @Override
            public void onPermissionDenied(Permission[] refusedPermissions) {
                listener.onPermissionDenied(refusedPermissions[0]);
            }
        });
    }

    public void checkAndRequestPermissions(Permissions permissions, final CheckRequestPermissionsListener listener) {
        final String[] names = permissions.getPermissionsString();
        Permission[] now = checkPermissions(names);
        final List<String> missing = new ArrayList<>();
        for (Permission p : now) {
            if (!p.isGranted()) {
                missing.add(p.permissionName);
            }
        }
        if (missing.isEmpty()) {
            listener.onAllPermissionOk(now);
            return;
        }
        Activity activity = topActivity();
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()
                || ((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
            // nowhere to ask from: report what stands now
            listener.onPermissionDenied(refused(now));
            return;
        }
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.request(missing.toArray(new String[0]), () -> {
            Permission[] after = checkPermissions(names);
            Permission[] refused = refused(after);
            if (refused.length == 0) {
                listener.onAllPermissionOk(after);
            } else {
                listener.onPermissionDenied(refused);
            }
        });
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionRequestFragment.TAG).commitAllowingStateLoss();
    }

    /** Opens this app's page in the system settings. */
    public void goPermissionSettings() {
        Activity activity = topActivity();
        Context context = activity != null ? activity : application;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Permission state(Context context, Activity activity, String name) {
        int granted = ContextCompat.checkSelfPermission(context, name);
        boolean rationale = activity != null && granted != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
        return new Permission(name, granted, rationale);
    }

    private static Permission[] refused(Permission[] all) {
        List<Permission> refused = new ArrayList<>();
        for (Permission p : all) {
            if (!p.isGranted()) {
                refused.add(p);
            }
        }
        return refused.toArray(new Permission[0]);
    }

    private Activity topActivity() {
        Activity activity = topActivity.get();
        if (activity == null || activity.isFinishing()) {
            activity = resumedActivityOfProcess();
            if (activity != null) {
                topActivity = new WeakReference<>(activity);
            }
        }
        return activity;
    }

    /** The resumed activity, read from the process's activity records (for activities started before this instance). */
    private static Activity resumedActivityOfProcess() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            java.lang.reflect.Field recordsField = threadClass.getDeclaredField("mActivities");
            recordsField.setAccessible(true);
            Map<?, ?> records = (Map<?, ?>) recordsField.get(thread);
            if (records == null) {
                return null;
            }
            for (Object record : records.values()) {
                java.lang.reflect.Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    java.lang.reflect.Field activityField = record.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
        return null;
    }

    private static Application currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
