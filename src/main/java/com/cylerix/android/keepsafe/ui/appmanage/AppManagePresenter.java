/*
 * Builds and maintains the list of installed non-system apps for the app-manage screen. Each entry
 * carries its install time, storage size and, where usage statistics exist, its last-used time.
 * loadAppList fills the list on an IO thread, sorts it on the main thread and hands it to the
 * view. Install and uninstall events from RxBus then add or remove single entries without a
 * reload. totalSize is a running sum that grows through loadPackageInfo and the pre-Oreo size
 * callbacks and shrinks on uninstall events, and the loading flag drops install events that arrive
 * during a full load.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.cylerix.android.keepsafe.command.AppInstallCommand;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.BasePresenter;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.utils.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppManagePresenter<T extends AppManageContract.View> extends
        BasePresenter<T> {

    /**
     * Null until the first load or install event; the same list instance is passed to the view and
     * then changed in place by later events.
     */
    private List<AppInfo> appList;

    /**
     * Sum of bytes over the apps in appList; reset to zero only at the start of loadAppList.
     */
    private long totalSize;

    /**
     * True from the start of loadAppList until its result or error is delivered; handleAppInstall
     * returns early while it is set.
     */
    private boolean loading = false;

    /**
     * Moves size results from the package-stats binder callback back onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps package name to its latest last-used timestamp. It is null when usage stats are
     * unavailable (before Lollipop, or when the query is empty), and that null also switches
     * sorting to install time.
     */
    private Map<String, Long> lastUsedTimes = null;

    private UsageStatsManager usageStatsManager;


    public AppManagePresenter(Context context, T view) {
        super(context, view);
        // Usage stats are read only here, so lastUsedTimes reflects the moment the presenter was
        // created, not each reload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            usageStatsManager = (UsageStatsManager) BaseApp.getInstance().getContext().getSystemService("usagestats");
            refreshLastUsedTimes();
        }
        // The install-event subscription is tied to the view's lifecycle and ends with it; errors
        // go to ignoreError and are dropped.
        RxBus.getInstance().toObservable(AppInstallCommand.class).compose(viewRef.get().bindToLifecycle()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(appInstallCommand -> onAppInstallEvent(appInstallCommand), throwable -> ignoreError(throwable));
    }

    private void onAppInstallEvent(AppInstallCommand appInstallCommand) throws
            Exception {
        handleAppInstall(appInstallCommand);
    }

    private void handleAppInstall(AppInstallCommand appInstallCommand) {
        if (loading) {
            return;
        }
        // A newly installed app is sized and put at the head of the list whatever the current sort
        // order; its size reaches totalSize inside loadPackageInfo.
        if (appInstallCommand.isInstall) {
            loadPackageInfo(mContext.getPackageManager(),
                    appInstallCommand.appInfo);
            if (appList == null) {
                appList = new ArrayList<>();
            }
            appList.add(0, appInstallCommand.appInfo);
            // The third argument is false for single-entry updates and true only from
            // onAppListLoaded; the fourth tells the view whether last-used times exist.
            viewRef.get().showAppList(appList, totalSize, false, lastUsedTimes != null);
        } else {
            if (appList == null || appList.isEmpty()) {
                return;
            }
            // Only the first entry with a matching package name is removed and its size
            // subtracted; if none matches, nothing changes and the view is not notified.
            Iterator<AppInfo>  iterator = appList.iterator();
            while(iterator.hasNext()) {
                AppInfo appInfo = iterator.next();
                if (appInfo.getPackageName().equals(appInstallCommand.packageName)) {
                    totalSize -= appInfo.getSize();
                    iterator.remove();
                    viewRef.get().showAppList(appList, totalSize, false, lastUsedTimes != null);
                    return;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void refreshLastUsedTimes() {
        // Queries yearly buckets from time zero to now, so one package can appear in several
        // buckets; the loop keeps the newest last-used time per package.
        List<UsageStats> usageStatsList =
                usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, 0,
                        System.currentTimeMillis());
        if (usageStatsList == null || usageStatsList.isEmpty()) {
            lastUsedTimes = null;
            return;
        }
        lastUsedTimes = new HashMap<>();
        for (UsageStats usageStats : usageStatsList) {
            String packageName = usageStats.getPackageName();
            long timeUsed = usageStats.getLastTimeUsed();
            try {
                // The launch count is read only for logging; a failure is printed and does not
                // affect the map.
                if (getLaunchCount(usageStats) != 0) {
                    L.log(packageName + "  mLaunchCount = " + getLaunchCount(usageStats));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Long beforeTimeUsed = lastUsedTimes.get(packageName);
            // Example: buckets with last-used times 500 then 300 for the same package leave 500,
            // and a later 700 replaces it.
            if (beforeTimeUsed != null && beforeTimeUsed >= timeUsed) continue;
            lastUsedTimes.put(packageName, timeUsed);
        }
    }

    /**
     * Reads the mLaunchCount field of UsageStats by reflection; any reflection or parsing failure
     * yields 0.
     */
    private long getLaunchCount(UsageStats usageStats) {
        try {
            Field field = usageStats.getClass().getDeclaredField("mLaunchCount");
            return Long.valueOf(field.get(usageStats).toString());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void loadAppList() {
        // Zeroing here lets loadPackageInfo rebuild the sum from scratch during this load.
        loading = true;
        totalSize = 0;
        // just(1) only triggers the work. queryAppList runs on an IO thread, then onAppListLoaded
        // or onLoadError runs on the main thread, unless the view's lifecycle ends first.
        Observable.just(1).
                map(integer -> queryAppList
                        (integer)).
                compose(viewRef.get().bindToLifecycle()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(appInfos -> onAppListLoaded(appInfos), throwable -> onLoadError(throwable));
    }

    /**
     * Returns the receiver's list as given, empty included, or an empty list when it gives null,
     * after filling in each entry.
     */
    private List queryAppList(Integer integer) throws Exception {
        List<AppInfo> result = AppInstallReceiver.getNonSystemApps();

        if (result != null && !result.isEmpty()) {
            PackageManager packageManager = mContext.getPackageManager();
            for (AppInfo AppInfo : result) {
                loadPackageInfo(packageManager, AppInfo);
                // With no usage data every entry keeps its default last-used time; packages
                // missing from the map are also left untouched.
                if (lastUsedTimes == null) continue;
                if (!lastUsedTimes.containsKey(AppInfo.getPackageName())) {
                } else {
                    AppInfo.setLastTimeUsed(getLastUsedTime(AppInfo));
                }
            }
        }
        return result != null ? result : new ArrayList<AppInfo>();
    }

    private void onAppListLoaded(List list) throws Exception {
        this.appList = list;
        if (appList != null) {
            if (lastUsedTimes == null) {
                // Newest install comes first when there is no usage data; otherwise most recently
                // used comes first, so last-used times 900, 200, 500 sort as 900, 500, 200.
                Collections.sort(appList, (o1, o2) -> {
                    return Long.compare(o2.getFirstInstallTime(), o1.getFirstInstallTime());
                });
            } else {
                Collections.sort(appList, (o1, o2) -> {
                    return Long.compare(o2.getLastTimeUsed(), o1.getLastTimeUsed());
                });
            }

        }
        viewRef.get().showAppList(appList, totalSize, true, lastUsedTimes != null);
        // loading is cleared only after the view has the list, so install events that arrive
        // during this call are still dropped.
        loading = false;
    }

    private void onLoadError(Throwable throwable) throws Exception {
        // Clears the flag so later install events are handled again; the view is not told about
        // the failure.
        loading = false;
    }

    /**
     * Fills in the install time and size for one app. Any PackageManager failure, such as
     * NameNotFoundException for a package that is gone, is printed and leaves the entry partly
     * filled.
     */
    private void loadPackageInfo(PackageManager pm, final AppInfo info) {
        if (info == null) {
            return; 
        }
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(info.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (pkgInfo == null) {
                return;
            }
            info.setFirstInstallTime(pkgInfo.firstInstallTime);


            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            if (appInfo == null) {
                return;
            }
            long pkgSize = getPackageSize(info, appInfo.uid);
            // Synchronized because during a full load this runs on the IO thread, while size
            // callbacks may add to totalSize on the main thread.
            synchronized (this) {
                totalSize += pkgSize;
            }
            info.setSize(pkgSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Oreo on the size is returned at once; earlier versions return 0 here and deliver the
     * real size later through onAppSizeChanged.
     */
    private long getPackageSize(final AppInfo info, int uid) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getStorageSize(uid);
        } else {
            return requestPackageSize(info);
        }
    }

    private long requestPackageSize(final AppInfo info) {
        try {
            // getPackageSizeInfo is a hidden PackageManager method, so it is looked up by
            // reflection; AbstractMethodError is caught as well as ordinary exceptions.
            Method method = PackageManager.class.getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            method.invoke(mContext.getPackageManager(),
                    info.getPackageName(),
                    new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(final PackageStats pStats,
                                                        boolean succeeded) {
                            // Example: 2 MB of cache, 10 MB of data and 30 MB of code give a size
                            // of 42 MB.
                            final long size = pStats.cacheSize
                                    + pStats.dataSize
                                    + pStats.codeSize;
                            // The binder callback arrives off the main thread, so the update is
                            // posted to mainHandler before it touches totalSize, the entry or the
                            // view.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (AppManagePresenter.this) {
                                        totalSize += size;
                                    }
                                    info.setSize(size);
                                    T view = viewRef.get();
                                    // The view may already be gone when the posted update runs, so
                                    // it is checked before being notified.
                                    if (view != null) {
                                        view.onAppSizeChanged(info, totalSize);
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (AbstractMethodError e) {
            e.printStackTrace();
        }
        return 0;
    }

    @TargetApi(26)
    private long getStorageSize(int uid) throws IOException {
        Context context = BaseApp.getInstance().getContext();
        StorageStatsManager storageStatsManager = (StorageStatsManager) context
                .getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager sm = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        // Only the first storage volume is measured; a null UUID there means primary storage and
        // maps to UUID_DEFAULT.
        List<StorageVolume> volumes = sm.getStorageVolumes();
        if (volumes.size() > 0) {
            String uidStr = volumes.get(0).getUuid();
            UUID uuid = uidStr == null ? StorageManager.UUID_DEFAULT : UUID
                    .fromString(uidStr);
            StorageStats storageStats = storageStatsManager
                    .queryStatsForUid(uuid, uid);
            return storageStats.getCacheBytes() + storageStats.getDataBytes() + storageStats.getAppBytes();
        }
        return 0;
    }

    private long getLastUsedTime(AppInfo AppInfo) {
        Long v = lastUsedTimes.get(AppInfo.getPackageName());
        // -1 marks a package with no usage record.
        return v == null ? -1 : v.longValue();
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

}
