package com.cylerix.android.keepsafe.lock.util;

import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.skyunion.android.base.BaseApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Keeps only the apps the lock can guard: one entry per package, never this app itself. */
public class DataUtil {
    private DataUtil() {
    }

    /** Works on launcher query results ({@link ResolveInfo}) and on stored {@link LocalApp} rows. */
    public static <T> List<T> filterApps(List<T> apps) {
        List<T> result = new ArrayList<>();
        if (apps == null) return result;
        String self = BaseApp.getInstance() == null || BaseApp.getInstance().getContext() == null
                ? null : BaseApp.getInstance().getContext().getPackageName();
        Set<String> seen = new HashSet<>();
        for (T app : apps) {
            String pkg = packageOf(app);
            if (TextUtils.isEmpty(pkg) || pkg.equals(self) || !seen.add(pkg)) continue;
            result.add(app);
        }
        return result;
    }

    private static String packageOf(Object app) {
        if (app instanceof ResolveInfo) {
            ResolveInfo info = (ResolveInfo) app;
            return info.activityInfo == null ? null : info.activityInfo.packageName;
        }
        if (app instanceof LocalApp) return ((LocalApp) app).getPackageName();
        return null;
    }
}
