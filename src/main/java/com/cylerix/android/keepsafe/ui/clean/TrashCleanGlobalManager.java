/*
 * Process-wide singleton that scans storage for junk (app caches, uninstall leftovers, ad trash,
 * useless APKs and DCIM thumbnails), keeps the latest GlobalTrash and cleans it on request. An int
 * state (0 idle, 1 scanning, 2 cleaning) lets overlapping requests join the running job. Their
 * callbacks are queued, and notifyResults answers them all, saves the total size and resets to
 * idle. A scan less than 15 minutes old is reused. A clean that arrives during a scan, or that
 * needs a new scan, runs when that scan completes. The work runs on the io scheduler, with results
 * observed on the main thread.
 */
package com.cylerix.android.keepsafe.ui.clean;

import com.cylerix.android.keepsafe.data.model.AdTotalTrash;
import com.cylerix.android.keepsafe.data.model.AppCache;
import com.cylerix.android.keepsafe.data.model.DCIMThumbnails;
import com.cylerix.android.keepsafe.data.model.GlobalTrash;
import com.cylerix.android.keepsafe.data.model.UninstallResidual;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.util.CleanPermissionHelper;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.HomeGuideUtils;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.common.Constants;
import com.skyunion.android.base.model.AppInfo;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrashCleanGlobalManager {
    public interface ScanCallback {
        void onScanned();

        void onScanError(Throwable exceptions);
    }

    public interface CleanCallback {
        void onCleaned(long s);

        void onCleanError(Throwable exceptions);
    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TrashCleanGlobalManager instance;
    /**
     * Latest scan result; null before any scan has stored one and after reset.
     */
    private GlobalTrash trash;
    /**
     * Handle to the running scan, kept so that whenScanDone can dispose of it.
     */
    private Disposable scanDisposable;
    /**
     * Merged options for the pending clean; notifyResults resets it to null.
     */
    private TrashCleanKeepConfig keepConfig;
    /**
     * Waiting callbacks; a non-empty cleanCallbacks also marks that a clean was requested and must
     * follow the scan.
     */
    private List<ScanCallback> scanCallbacks = new ArrayList<>();
    private List<CleanCallback> cleanCallbacks = new ArrayList<>();
    /**
     * Bytes returned by GlobalTrash.cleanAll; passed to onCleaned and reset to 0 in notifyResults.
     */
    private long cleanedBytes;

    // 0 空闲，1 扫描中，2 清理中
    private int state = 0;
    /**
     * The single waiter from whenScanDone; a later call replaces an earlier one.
     */
    private TrashCleanStartCallback startCallback;

    private TrashCleanGlobalManager() {
    }

    public static TrashCleanGlobalManager getInstance() {
        if (instance == null) {
            synchronized (TrashCleanGlobalManager.class) {
                if (instance == null) {
                    instance = new TrashCleanGlobalManager();
                }
            }
        }
        return instance;
    }

    public interface TrashCleanStartCallback {
        void onDone();
    }

    /**
     * Fails at once without storage permission; otherwise defers to doScan through BaseApp.post.
     * With cache true, a recent result may be reused.
     */
    public void scan(final boolean cache, final ScanCallback callback) {
        if (!CleanPermissionHelper.hasStoragePermission()) {
            if (callback != null) {
                callback.onScanError(new RuntimeException("No Storage Permission"));
            }
            return;
        }
        BaseApp.post(new Runnable() {
            @Override
            public void run() {
                doScan(callback, cache);
            }
        });
    }


    /**
     * The callback is registered first, so it is answered by the reuse path, by a scan already
     * running, or by the scan started here.
     */
    private void doScan(ScanCallback callback, boolean cache) {
        addScanCallback(callback);

        // A forced scan records the time before it scans.
        if (!cache) {
            SPHelper.getInstance().putLong("last_scanning_time", System.currentTimeMillis());
        } else {
            long lastTime = SPHelper.getInstance().getLong("last_scanning_time", 0L);
            long interval = System.currentTimeMillis() - lastTime;
            // 15分钟内扫描过且空闲时，直接使用已有结果
            if (interval < 15 * 60 * 1000
                    && state == 0) {
                // Reports success with the stored trash, which is null if no scan has stored one.
                // For example, a scan 10 minutes ago gives 600000 ms, which is under the 900000 ms
                // limit.
                notifyResults(true, null);
                return;
            }
        }
        // While scanning or cleaning, the callback stays queued and is answered by notifyResults
        // when that job ends.
        if (state != 0) {
            return;
        }
        state = 1;

        // buildGlobalTrash runs on the io thread; storing its result and the follow-up step run on
        // the main thread.
        Observable.create(new ObservableOnSubscribe<GlobalTrash>() {
            @Override
            public void subscribe(ObservableEmitter<GlobalTrash> emitter) throws Exception {
                collectTrash(emitter);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GlobalTrash>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        scanDisposable = d;
                    }

                    @Override
                    public void onNext(GlobalTrash s) {
                        storeTrash(s);
                    }

                    public void storeTrash(GlobalTrash s) {
                        trash = s;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        scanDisposable = null;
                        notifyResults(false, e);
                    }

                    @Override
                    public void onComplete() {
                        scanDisposable = null;
                        onScanComplete();
                    }
                });
    }

    private void collectTrash(ObservableEmitter<GlobalTrash> emitter) throws Exception {
        emitter.onNext(buildGlobalTrash());
        emitter.onComplete();
    }

    /**
     * If a clean was requested during the scan, cleaning starts now and notifyResults runs only
     * after it; otherwise the scan callbacks are answered.
     */
    private void onScanComplete() {
        if (!cleanCallbacks.isEmpty()) {
            cleanAllTrash();
        } else {
            notifyResults(true, null);
        }
    }

    /**
     * App caches and uninstall leftovers need the installed-app list and stay unset when that list
     * is null or empty; the other three categories are scanned in every case.
     */
    private GlobalTrash buildGlobalTrash() {
        GlobalTrash globalTrash = new GlobalTrash();
        List<AppInfo> list = DeviceUtils.getInstalledApps(BaseApp.getInstance().getContext());
        if (list != null && !list.isEmpty()) {
            globalTrash.appCache = CleanUtils.getInstance().scanAppCache(list, false);
            globalTrash.uninstallResidual = CleanUtils.getInstance().scanUninstallResidual(Constants.RESIDUAL_CONFIG, list, false);
        }
        globalTrash.adTotalTrash = CleanUtils.getInstance().scanAdTrash(false);
        globalTrash.uselessApk = CleanUtils.getInstance().scanUselessApk(false);
        globalTrash.dcimThumbnails = CleanUtils.getInstance().scanDcimThumbnails();
        return globalTrash;
    }

    /**
     * When idle, runs the callback at once. When scanning, disposes of the scan and carries on
     * with whatever trash is already stored, cleaning first if a clean is queued. When cleaning,
     * the callback runs from that clean's notifyResults.
     */
    public void whenScanDone(TrashCleanStartCallback callback) {
        if (state == 0) {
            callback.onDone();
        } else {
            startCallback = callback;
            if (state == 1) {
                if (scanDisposable != null) {
                    scanDisposable.dispose();
                    scanDisposable = null;
                }
                onScanComplete();
            }
        }
    }

    /**
     * Ignored while cleaning. The first config, or a default when it is null, is taken whole.
     * Later configs can change only keepAll, and only while it is still true, so a false keepAll
     * stays false until notifyResults clears keepConfig.
     */
    private void mergeKeepConfig(TrashCleanKeepConfig config) {
        if (state == 2) {
            return;
        }
        if (keepConfig == null) {
            keepConfig = config == null ? new TrashCleanKeepConfig() : config;
        } else {
            if (keepConfig.keepAll) {
                keepConfig.keepAll = (config == null ? new TrashCleanKeepConfig() : config).keepAll;
            }
        }
    }

    /**
     * Fails at once without storage permission. Otherwise, inside the posted runnable, the
     * callback is queued and the config merged before state is checked, so a clean requested
     * during a scan or a clean is answered when that job ends.
     */
    public void clean(final CleanCallback callback, final TrashCleanKeepConfig config) {
        if (!CleanPermissionHelper.hasStoragePermission()) {
            if (callback != null) {
                callback.onCleanError(new RuntimeException("No Storage Permission"));
            }
            return;
        }
        BaseApp.post(new Runnable() {
            @Override
            public void run() {
                addCleanCallback(callback);
                mergeKeepConfig(config);

                if (state != 0) {
                    return;
                }
                // Trash scanned within 900000 ms is reused: if it is empty, success is reported
                // with 0 cleaned bytes; otherwise it is cleaned at once. Older trash starts a new
                // scan, whose completion sees the queued clean callback and cleans.
                long lastTime = SPHelper.getInstance().getLong("last_scanning_time", 0L);
                long interval = System.currentTimeMillis() - lastTime;
                if (interval < 15 * 60 * 1000 /* 15分钟内 */) {
                    if (getTotalSize() <= 0 /* 但无可清理项，直接当作清理成功处理 */) {
                        notifyResults(true, null);
                    } else {
                        cleanAllTrash();
                    }
                } else {
                    scan(false, null);
                }
            }
        });
    }

    /**
     * Runs cleanAll on the io thread with the merged keepConfig; with no stored trash it still
     * reports success and cleanedBytes stays 0.
     */
    private void cleanAllTrash() {
        state = 2;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (trash != null) {
                    cleanedBytes = trash.cleanAll(keepConfig);
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean s) {
                        onCleanFinished(s);
                    }

                    public void onCleanFinished(Boolean b) {
                        notifyResults(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        notifyResults(false, e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * These getters return null, and getTotalSize returns 0, when no scan result is stored.
     */
    public AppCache getAppCache() {
        return trash != null ? trash.appCache : null;
    }

    public UninstallResidual getUninstallResidual() {
        return trash != null ? trash.uninstallResidual : null;
    }

    public AdTotalTrash getAdTotalTrash() {
        return trash != null ? trash.adTotalTrash : null;
    }

    public UselessApk getUselessApk() {
        return trash != null ? trash.uselessApk : null;
    }

    public DCIMThumbnails getDcimThumbnails() {
        return trash != null ? trash.dcimThumbnails : null;
    }

    public long getTotalSize() {
        return trash != null ? trash.getTotalSize() : 0L;
    }

    /**
     * A null callback is replaced by a no-op, so the list is non-empty and the clean still counts
     * as requested; a non-null callback is added only once.
     */
    private void addCleanCallback(CleanCallback callback) {
        if (callback == null) {
            cleanCallbacks.add(new CleanCallback() {
                @Override
                public void onCleaned(long s) {
                }
                @Override
                public void onCleanError(Throwable exceptions) {
                }
            });
        } else {
            if (!cleanCallbacks.contains(callback)) {
                cleanCallbacks.add(callback);
            }
        }
    }

    /**
     * Null scan callbacks are dropped, and a duplicate is added only once.
     */
    private void addScanCallback(ScanCallback callback) {
        if (callback != null && !scanCallbacks.contains(callback)) {
            scanCallbacks.add(callback);
        }
    }

    /**
     * Stores the current total, which is 0 with no trash, and sets refresh_home_rom.
     */
    private void saveScanResult() {
        long size = getTotalSize();
        SPHelper.getInstance().putLong("scan_result_size", size);
        SPHelper.getInstance().putBoolean("refresh_home_rom", true);
    }

    /**
     * Single exit for both scans and cleans, run with state about to return to idle. The total is
     * read before any callback runs. Scan callbacks get onScanned or onScanError and are then
     * cleared. If a clean was queued, the scan time is recorded and last_clean_trash_time is set
     * to 0 when the total is above 0, otherwise to the current time. Clean callbacks then get
     * cleanedBytes or the error. Finally the whenScanDone waiter runs, and keepConfig,
     * cleanedBytes and state are reset.
     */
    private void notifyResults(boolean isSuccess, Throwable e) {
        long size = getTotalSize();

        saveScanResult();

        CleanUtils.getInstance().releaseResources();

        for (ScanCallback callback : scanCallbacks) {
            if (isSuccess) {
                callback.onScanned();
            } else {
                callback.onScanError(e);
            }
        }
        scanCallbacks.clear();

        if (!cleanCallbacks.isEmpty()) {
            long nowTime = System.currentTimeMillis();
            SPHelper.getInstance().putLong("last_scanning_time", nowTime);
            SPHelper.getInstance().putLong("last_clean_trash_time", size > 0 ? 0 : nowTime);
            if (size > 0) {
                HomeGuideUtils.Companion.recordLastTask(2);
            }
            for (CleanCallback callback : cleanCallbacks) {
                if (isSuccess) {
                    callback.onCleaned(cleanedBytes);
                } else {
                    callback.onCleanError(e);
                }
            }
            cleanCallbacks.clear();
        }

        if (startCallback != null) {
            startCallback.onDone();
            startCallback = null;
        }
        keepConfig = null;
        cleanedBytes = 0;
        state = 0;
    }

    /**
     * 清理安装包
     */
    public void cleanApk(String path) {
        // Deletes one APK through the stored UselessApk; unlike removeTrash, it does not update
        // the saved size.
        if (trash != null) {
            UselessApk uselessApk = trash.uselessApk;
            if (uselessApk != null) {
                if (uselessApk != null) {
                    uselessApk.clean(path);
                }
            }
        }
    }

    /**
     * Replaces the stored result and saves its total.
     */
    public void setTrash(GlobalTrash trash) {
        this.trash = trash;
        saveScanResult();
    }

    /**
     * Removes the given paths from the stored result, passing isDCIM through, and saves the new
     * total.
     */
    public void removeTrash(List<String> list, boolean isDCIM) {
        if (trash != null) {
            trash.remove(list, isDCIM);
        }
        saveScanResult();
    }

    /**
     * Clears the stored result, so the saved total becomes 0 and the getters return null.
     */
    public void reset() {
        trash = null;
        saveScanResult();
    }
}
