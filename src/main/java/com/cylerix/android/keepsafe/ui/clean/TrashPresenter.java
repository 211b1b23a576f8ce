/*
 * Runs the junk-scan screen: startScan checks storage permission, starts a root-path walk, and
 * once TrashCleanGlobalManager reports its scan done, launches five loads for app cache, uninstall
 * residue, ad junk, obsolete APKs and gallery thumbnails. Each load reuses a result cached in
 * TrashCleanGlobalManager or scans afresh on an io thread. It then builds a TrashGroup into
 * groupMap at a fixed slot while holding a lock on this presenter. Main-thread callbacks set one
 * done flag per load, and when all are set finishScanAndMerge copies the groups into groupList,
 * stores the combined result and shows it. Afterwards the selection handlers keep selectedSize,
 * trashPaths and childFilesByType in step with the user's ticks, and onCleanClick hands the chosen
 * paths to the clean animation screen according to state.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.command.TrashSizeCommand;
import com.cylerix.android.keepsafe.data.UseReportManager;
import com.cylerix.android.keepsafe.data.model.AdTotalTrash;
import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.AppCache;
import com.cylerix.android.keepsafe.data.model.BaseAdModel;
import com.cylerix.android.keepsafe.data.model.DCIMThumbnails;
import com.cylerix.android.keepsafe.data.model.GlobalTrash;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashFile;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.data.model.UninstallResidual;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.skyunion.android.base.BasePresenter;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.Constants;
import com.skyunion.android.base.model.AppInfo;
import com.skyunion.android.base.utils.ConvertUtils;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrashPresenter extends BasePresenter<TrashContract.View> {
    //总大小
    long totalSize;
    //选中大小
    long selectedSize;
    /**
     * File lists of ad-junk children keyed by the child's trashType; they stay out of trashPaths
     * until onCleanClick appends them, and a put replaces any earlier list for the same type.
     */
    SparseArray<List<String>> childFilesByType;
    /**
     * Built groups keyed by slot: 0 cache, 1 residue, 2 ad, 3 APK, 6 thumbnails; a category with
     * nothing to clean leaves its slot empty.
     */
    ArrayMap<Integer, TrashGroup> groupMap;
    /**
     * Filled from groupMap by finishScanAndMerge and handed to the view through getGroups; this
     * class appends to it and never clears it.
     */
    List<TrashGroup> groupList;
    public final int STATE_PERMISSION = 0;
    public final int STATE_SCANNING = 1;
    public final int STATE_RESULT = 2;
    /**
     * Current screen phase, one of the three STATE_ values; it starts at 0, which is
     * STATE_PERMISSION, until startScan sets it.
     */
    private int state;
    boolean scanEnabled = true;
    long scanStartTime;

    PublishProcessor<Boolean> scanFlagPublisher = PublishProcessor.create();

    public void publishScanFlag(boolean flag) {
        scanFlagPublisher.onNext(flag);
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    private int fromType;

    /**
     * Both sizes start at zero, and groupMap gets an initial capacity of seven, above the five
     * slots the builders fill.
     */
    public TrashPresenter(Context context, TrashContract.View view) {
        super(context, view);
        childFilesByType = new SparseArray<>();
        groupList = new ArrayList<>();
        groupMap = new ArrayMap<>(7);
        selectedSize = 0;
        totalSize = 0;
    }

    /**
     * Makes release run only once; the scan-done callback in startScan also reads it, so no load
     * starts after release.
     */
    private boolean disposed = false;
    public void release() {
        if (disposed) {
            return;
        }
        disposed = true;
        // The CleanUtils scan is stopped first, then every load added to scanDisposables is
        // disposed; scanDisposable is disposed on its own because it holds the last load
        // subscribed, and the animator is cancelled when one was set.
        CleanUtils.getInstance().stopScan();
        scanDisposables.dispose();
        if (scanDisposable != null) {
            scanDisposable.dispose();
            scanDisposable = null;
        }

        if (cleanAnimator != null) {
            cleanAnimator.cancel();
            cleanAnimator = null;
        }
    }

    List<Object> tempItems = new ArrayList<>();
    /**
     * Subscription of the root-path walk from startScanTask; finishScanAndMerge disposes it once
     * every load has reported.
     */
    Disposable scanSubscription;

    /**
     * Turns each app with cache into a child of trashType 1 holding that app's cache path list,
     * with its launcher icon encoded as PNG bytes. Every path of every app goes into trashPaths,
     * so a fully ticked cache group cleans all of them. Nothing is built when the total cache size
     * is zero or less.
     */
    private void buildCacheGroup() {
        if (appCache.getTotalSize() > 0) {
            List<TrashChild> childList = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setTotalSize(appCache.getTotalSize());

            group.setName(context.getString(R.string.JunkFiles_CacheJunk));
            group.setExpand(false);
            group.setChecked(true);
            for (AppInfo app : appCache.getCacheApps()) {
                TrashChild child = new TrashChild();
                child.setName(app.getName());
                child.setFileList(app.getCachePathList());
                child.setPath(app.getCachePath());
                child.setSelect(true);
                child.setIcon(ConvertUtils.drawableToBytes(app.getApplicationInfo().loadIcon(context.getPackageManager()), Bitmap.CompressFormat.PNG));
                child.setSize(app.getCacheSize());
                child.setTrashType(1);
                childList.add(child);
                for (String path : app.getCachePathList()) {
                    addTrashPath(path);
                }
            }
            group.setChildList(childList);
            group.setType(1);
            groupMap.put(0, group);
        }
    }

    /**
     * Each residual TrashFile becomes a child of trashType 2, named after its last path segment,
     * and its path is added to trashPaths.
     */
    private void buildResidualGroup() {
        if (uninstallResidual.getTotalSize() > 0) {
            List<TrashChild> childList = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setTotalSize(uninstallResidual.getTotalSize());

            group.setName(context.getString(R.string.JunkFiles_ResidualJunkFiles));
            group.setExpand(false);
            group.setChecked(true);
            for (TrashFile file : uninstallResidual.getFileList()) {
                File item = new File(file.path);
                TrashChild child = new TrashChild();
                child.setName(item.getName());
                child.setPath(file.path);
                child.setSelect(true);
                // The child size is read from the disk entry through File.length at build time,
                // rather than taken from the scan result.
                child.setSize(item.length());
                child.setTrashType(2);
                childList.add(child);
                addTrashPath(file.path);
            }
            group.setChildList(childList);
            group.setType(2);
            groupMap.put(1, group);
        }
    }

    /**
     * Ad models of size zero or less are skipped, and each kept model becomes a child whose
     * trashType is the model's own type. Its file paths go to childFilesByType rather than
     * trashPaths. Any exception is logged, and because the put comes last, slot 2 then stays
     * unfilled.
     */
    private void buildAdGroup() {
        try {
            if (adTotalTrash.getTotalSize() > 0) {
                List<TrashChild> childList = new ArrayList<>();
                TrashGroup group = new TrashGroup();
                group.setTotalSize(adTotalTrash.getTotalSize());

                group.setName(context.getString(R.string.JunkFiles_ADJunk));
                group.setExpand(false);
                group.setChecked(true);
                L.log("广告垃圾 addAdTrash mAdTrash.getAdList().size : " + adTotalTrash.getAdList().size());

                for (BaseAdModel model : adTotalTrash.getAdList()) {
                    if (model.getTotalSize() <= 0) {
                        continue;
                    }
                    TrashChild child = new TrashChild();
                    child.setName(model.getName());
                    child.setSelect(true);
                    child.setSize(model.getTotalSize());
                    child.setTrashType(model.getType());
                    List<String> pathList = new ArrayList<>();
                    // A model with a null file list still yields a child, with an empty path list.
                    if (model.getFileList() != null) {
                        for (TrashFile file : model.getFileList()) {
                            pathList.add(file.path);
                        }
                    }
                    child.setFileList(pathList);
                    putChildFiles(child.trashType, pathList);
                    childList.add(child);
                }
                group.setChildList(childList);
                // Group type and slot differ: cache, residue, ad and APK are types 1 to 4 in slots
                // 0 to 3, and thumbnails are type 7 in slot 6.
                group.setType(3);
                groupMap.put(2, group);
            }
        }
        catch (Exception e) {
            L.log("广告垃圾 addAdTrash err : " + e.getMessage());
        }
    }

    private void buildApkGroup() {
        // Returns early when there is no list or the total is zero or less; the later empty-list
        // check covers a positive total with an empty list.
        if (uselessApk.getApkList() == null || uselessApk.getTotalSize() <= 0) {
            return;
        }
        List<TrashChild> childList = new ArrayList<>();
        TrashGroup group = new TrashGroup();
        group.setTotalSize(uselessApk.getTotalSize());
        group.setName(context.getString(R.string.JunkFiles_ObsoleteApkFiles));
        group.setExpand(false);
        group.setChecked(true);
        L.log("广告垃圾 addApkTrash mUselessApk.getApkList().size : " + uselessApk.getApkList().size());
        for (ApkInfo apkInfo : uselessApk.getApkList()) {
            TrashChild child = new TrashChild();
            child.setName(apkInfo.getAppName());
            child.setPath(apkInfo.getPath());
            child.setSelect(true);
            child.setSize(apkInfo.getSize());
            child.setTrashType(4);
            child.setApkInfo(apkInfo);
            childList.add(child);
            addTrashPath(apkInfo.getPath());
        }
        if (childList.size() == 0) {
            return;
        }
        group.setChildList(childList);
        group.setType(4);
        groupMap.put(3, group);
    }

    /**
     * Builds one child of trashType 7 for the whole thumbnail folder, with a fixed icon, and adds
     * the folder path to trashPaths; loadThumbnailTrash calls it only for a positive total.
     */
    private void buildThumbnailGroup() {
        List<TrashChild> childList = new ArrayList<>();
        TrashGroup group = new TrashGroup();
        group.setTotalSize(dcimThumbnails.getTotalSize());
        group.setName(context.getString(R.string.JunkFiles_ResultSaveMoreSpace));
        group.setExpand(false);
        group.setChecked(true);

        TrashChild child = new TrashChild();
        child.setName(context.getString(R.string.JunkFiles_CleaningResult_Gallery));
        child.setSelect(true);
        child.setPath(dcimThumbnails.getFile().path);
        child.setIcon(ConvertUtils.drawableToBytes(context.getResources()
                .getDrawable(com.ikeepapps.android.novasecurity.R.drawable.ic_advertisingtrash5), Bitmap.CompressFormat.PNG));
        child.setSize(dcimThumbnails.getTotalSize());
        child.setTrashType(7);
        childList.add(child);
        addTrashPath(dcimThumbnails.getFile().path);

        group.setChildList(childList);
        group.setType(7);
        groupMap.put(6, group);

        // Unlike the other builders, this one raises selectedSize, so the thumbnail total counts
        // as selected as soon as it is found.
        selectedSize += dcimThumbnails.getTotalSize();
    }
    //发现不能重复
    List<String> trashPaths = new ArrayList<>();

    /**
     * Appends only unseen paths, using a linear contains check per call, so a path listed by two
     * children is stored once.
     */
    private void addTrashPath(String path) {
        if (!trashPaths.contains(path)) {
            trashPaths.add(path);
        }
    }

    /**
     * Removes the first occurrence when present; an unknown path changes nothing.
     */
    private void removeTrashPath(String path) {
        if (trashPaths.contains(path)) {
            trashPaths.remove(path);
        }
    }

    private void putChildFiles(int type, List<String> files) {
        childFilesByType.put(type, files);
    }

    private void removeChildFiles(int type) {
        childFilesByType.remove(type);
    }

    public List<TrashGroup> getGroups() {
        return groupList;
    }

    /**
     * Acts by state: in STATE_PERMISSION it asks for storage access, in STATE_SCANNING it starts a
     * scan again, and in STATE_RESULT it cleans the selection.
     */
    public void onCleanClick() {
        if (state == STATE_PERMISSION) {
            viewRef.get().logEvent("JunkFiles_PermissionApplication_Click");
            viewRef.get().requestPermission();
            return;
        }
        if (state == STATE_SCANNING) {
            startScan();
            return;
        }
        if (state == STATE_RESULT) {
            // Only fromType 0, 2 and 3 log a click event; other sources clean without one.
            if (fromType == 0) {
                viewRef.get().logEvent("Scan_ScanResult_ButtonClean_Click");
            }
            else if (fromType == 2) {
                viewRef.get().logEvent("JunkFiles_ScanResult_ButtonClean_Click");
            }
            else if (fromType == 3) {
                viewRef.get().logEvent("Notification_ScanResult_ButtonClean_Click");
            }

            // With nothing selected, the click is ignored and the screen stays open.
            if (selectedSize == 0) {
                return;
            }
            // Ad file lists are appended to trashPaths here, without the duplicate check that
            // addTrashPath applies.
            for (int index = 0; index < childFilesByType.size(); index++) {
                int key = childFilesByType.keyAt(index);
                trashPaths.addAll(childFilesByType.get(key));
            }
            long currentTime = System.currentTimeMillis();
            // A partial selection removes just these paths from the shared trash and zeroes the
            // last clean time. A full selection, where selectedSize equals the totalSize set in
            // finishScanAndMerge, records the current time and resets the shared trash. For
            // example, a 500 MB total with 120 MB unticked leaves 380 MB selected, so the partial
            // branch runs.
            if (totalSize != selectedSize) {
                SPHelper.getInstance().putLong("last_clean_trash_time", 0L);
                TrashCleanGlobalManager.getInstance().removeTrash(trashPaths, false);
            }
            else {
                SPHelper.getInstance().putLong("last_clean_trash_time", currentTime);
                TrashCleanGlobalManager.getInstance().reset();
            }
            SPHelper.getInstance().putLong("last_scanning_time", currentTime);
            CleanUtils.getInstance().setCleanSize(selectedSize);
            // -1 is Activity.RESULT_OK; the host finishes, and the animation screen then receives
            // the paths, the selected size, the RAM flag and the source.
            viewRef.get().getHostActivity().setResult(-1);
            viewRef.get().getHostActivity().finish();
            reportCacheUsage();
            SPHelper.getInstance().putBoolean("has_complete_first_trash_clean", true);

            IntentUtil.openTrashCleanAnimation(viewRef.get().getHostActivity(), (ArrayList)trashPaths, selectedSize, needCleanRam, fromType);
        }

    }

    /**
     * Saves the app cache report once for each cache group (type 1) in groupList.
     */
    private void reportCacheUsage() {
        for (TrashGroup group : groupList) {
            if (group.type == 1) {
                UseReportManager.INSTANCE.saveAppCacheReport(appCache);
            }
        }
    }

    /**
     * Closes with RESULT_OK and opens the result screen, reporting zero bytes cleaned.
     */
    public void exitWithoutClean() {
        viewRef.get().getHostActivity().setResult(-1);
        viewRef.get().getHostActivity().finish();
        IntentUtil.openTrashCleanResult(viewRef.get().getHostActivity(), fromType, 0L);
    }

    public void startScan() {
        // Both flags are written only on change: after the first scan request, is_scanned is true
        // and is_first_to_clean is false.
        if (!SPHelper.getInstance().getBoolean("is_scanned", false)) {
            SPHelper.getInstance().putBoolean("is_scanned", true);
        }
        if (SPHelper.getInstance().getBoolean("is_first_to_clean", true)) {
            SPHelper.getInstance().putBoolean("is_first_to_clean", false);
        }
        CleanUtils.getInstance().prepareScan();
        // Without both storage permissions, the screen switches to STATE_PERMISSION and no scan
        // starts; the clean button then requests access.
        if (!isStoragePermitted()) {
            state = STATE_PERMISSION;
            viewRef.get().updateProgress(state);
            return;
        }

        SPHelper.getInstance().putLong("last_scanning_time", System.currentTimeMillis());
        // A RAM clean is proposed when the last one was more than an hour (3600000 ms) ago. With
        // no stored time, the default 0 makes this true; a clean 30 minutes ago makes it false.
        needCleanRam = System.currentTimeMillis() - SPHelper.getInstance().getLong("last_clean_ram_time", 0L) > 3600000L;
        state = STATE_SCANNING;
        viewRef.get().updateProgress(state);
        // selectedSize restarts at zero here, because buildThumbnailGroup adds to it during this
        // scan.
        selectedSize = 0;
        startScanTask();
        scanStartTime = System.currentTimeMillis();
        // The five loads start only after TrashCleanGlobalManager reports its scan done, and the
        // callback does nothing once release has run. Each subscribe call leaves its subscription
        // in scanDisposable, so that subscription is added to scanDisposables before the next call
        // overwrites the field.
        TrashCleanGlobalManager.getInstance().whenScanDone(new TrashCleanGlobalManager.TrashCleanStartCallback() {
            @Override
            public void onDone() {
                if (disposed) {
                    return;
                }
                subscribeCacheScan();
                scanDisposables.add(scanDisposable);
                subscribeUninstallScan();
                scanDisposables.add(scanDisposable);
                subscribeAdScan();
                scanDisposables.add(scanDisposable);
                subscribeApkScan();
                scanDisposables.add(scanDisposable);
                subscribeThumbnailScan();
                scanDisposables.add(scanDisposable);
            }
        });
    }

    /**
     * Empty handlers for the root-path walk, whose value and errors are dropped.
     */
    private static void ignoreResult(Object object) throws Exception {
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

    /**
     * Walks Constants.ROOT_PATH through CleanUtils, then emits one item that only signals
     * completion.
     */
    private static void initCleanUtils(ObservableEmitter emitter) throws Exception {
        CleanUtils.getInstance().scanPath(Constants.ROOT_PATH);
        emitter.onNext(true);
    }

    /**
     * Runs the root-path walk on an io thread, tied to the view lifecycle through bindToLifecycle.
     */
    private void startScanTask() {
        scanSubscription = Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            initCleanUtils(emitter);
        })
                .compose(viewRef.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> ignoreResult(o),
                        e -> ignoreError(e));
    }

    /**
     * Holds whichever load subscription was made last; see the callback in startScan.
     */
    Disposable scanDisposable;
    CompositeDisposable scanDisposables = new CompositeDisposable();
    /**
     * One done flag per load; a failed load still sets its flag, so the merge needs every load to
     * finish but not to succeed.
     */
    boolean cacheScanDone;

    /**
     * All five loads share this shape: the work runs in a load method on an io thread, and the
     * result and error handlers run on the main thread, where the done flags are set.
     */
    private void subscribeCacheScan() {
        scanDisposable = Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                loadCacheTrash(emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onCacheLoaded(o),
                        e -> onCacheLoadError(e));
    }

    AppCache appCache;

    /**
     * A cached AppCache is reused: its size is posted on RxBus as a TrashSizeCommand and the
     * thread sleeps one second. Otherwise the installed apps are loaded once and scanned. The
     * group is built under the presenter lock because the five loads can run on different io
     * threads and all write groupMap, trashPaths, childFilesByType or selectedSize.
     */
    private void loadCacheTrash(ObservableEmitter emitter) throws Exception {
        if (TrashCleanGlobalManager.getInstance().getAppCache() != null) {
            appCache = TrashCleanGlobalManager.getInstance().getAppCache();
            StorageSize size = StorageUtil.convertStorageSize(appCache.getTotalSize());
            L.log("scan trash mCacheModel.getTotalSize() : " + CleanUnitUtil.formatValue(size) + size.unit);
            RxBus.getInstance().post(new TrashSizeCommand(appCache.getTotalSize(), true));
            Thread.sleep(1000);
        }
        else {
            ensureDeviceInfo();
            appCache = CleanUtils.getInstance().scanAppCache(appList, true);
        }
        synchronized (this) {
            buildCacheGroup();
        }
        emitter.onNext(appCache);
    }

    /**
     * The emitted value is ignored; appCache, set by the load, is read instead.
     */
    private void onCacheLoaded(Object o) throws Exception {
        L.log("scanCacheCompleted");
        StorageSize size = StorageUtil.convertStorageSize(appCache.getTotalSize());
        L.log("mTrashSize cacheSize " + size.value + size.unit);
        TrashContract.View view = viewRef.get();
        if (view != null) {
            view.showScanLoading();
        }
        cacheScanDone = true;
        checkAllScansDone();
    }

    /**
     * A failed cache load still counts as finished, so the merge can go ahead without a cache
     * group.
     */
    private void onCacheLoadError(Throwable throwable) throws Exception {
        cacheScanDone = true;
        checkAllScansDone();
        L.log("scanCacheTrash err : " + throwable.getMessage());
    }

    UninstallResidual uninstallResidual;
    boolean uninstallScanDone;

    private void subscribeUninstallScan() {
        scanDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                loadUninstallResidual(emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onUninstallLoaded(o),
                        e -> onUninstallLoadError(e));
    }

    /**
     * Unlike the other loads, this one posts the residue size on RxBus in both branches, after the
     * cached branch's one-second sleep.
     */
    private void loadUninstallResidual(ObservableEmitter emitter) throws Exception {
        if (TrashCleanGlobalManager.getInstance().getUninstallResidual() != null) {
            uninstallResidual = TrashCleanGlobalManager.getInstance().getUninstallResidual();
            Thread.sleep(1000);
        }
        else {
            ensureDeviceInfo();
            uninstallResidual = CleanUtils.getInstance().scanUninstallResidual(Constants.ROOT_PATH, appList, true);
        }
        StorageSize size = StorageUtil.convertStorageSize(uninstallResidual.getTotalSize());
        L.log("scan trash mUninstallResidual.getTotalSize(), : " + CleanUnitUtil.formatValue(size) + size.unit);
        RxBus.getInstance().post(new TrashSizeCommand(uninstallResidual.getTotalSize(), true));
        synchronized (this) {
            buildResidualGroup();
        }
        emitter.onNext(uninstallResidual);
    }

    /**
     * Hides the scan loading view; the cache callback is the one that shows it, and the two
     * callbacks can arrive in either order.
     */
    private void onUninstallLoaded(Object o) throws Exception {
        L.log("scanUninstallCompleted");
        StorageSize size = StorageUtil.convertStorageSize(uninstallResidual.getTotalSize());
        L.log("mTrashSize uninstallSize" + size.value + size.unit);
        TrashContract.View view = viewRef.get();
        if (view != null) {
            view.hideScanLoading();
        }
        uninstallScanDone = true;
        checkAllScansDone();
    }

    private void onUninstallLoadError(Throwable throwable) throws Exception {
        uninstallScanDone = true;
        checkAllScansDone();
        L.log("scanUninstallResidual err : " + throwable.getMessage());
    }

    AdTotalTrash adTotalTrash;
    boolean adScanDone;

    private void subscribeAdScan() {
        scanDisposable = Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                loadAdTrash(emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onAdLoaded(o),
                        e -> onAdLoadError(e));
    }

    /**
     * The RxBus post happens only for a cached result, after the sleep; a fresh scan goes straight
     * to building the group.
     */
    private void loadAdTrash(ObservableEmitter emitter) throws Exception {
        if (TrashCleanGlobalManager.getInstance().getAdTotalTrash() != null) {
            adTotalTrash = TrashCleanGlobalManager.getInstance().getAdTotalTrash();
            StorageSize size = StorageUtil.convertStorageSize(adTotalTrash.getTotalSize());
            L.log("scan trash mAdTrash.getTotalSize(), : " + CleanUnitUtil.formatValue(size) + size.unit);
            Thread.sleep(1000);
            RxBus.getInstance().post(new TrashSizeCommand(adTotalTrash.getTotalSize(), true));
        }
        else {
            adTotalTrash = CleanUtils.getInstance().scanAdTrash(true);
        }
        L.log("广告垃圾 onNext  size ： " + adTotalTrash.getTotalSize());
        synchronized (this) {
            buildAdGroup();
        }
        emitter.onNext(adTotalTrash);
    }

    /**
     * onScanFinish reaches the view when the ad load ends, which need not be the last load to end.
     */
    private void onAdLoaded(Object o) throws Exception {
        TrashContract.View view = viewRef.get();
        if (view != null) {
            view.onScanFinish();
        }
        adScanDone = true;
        checkAllScansDone();
    }

    private void onAdLoadError(Throwable throwable) throws Exception {
        adScanDone = true;
        checkAllScansDone();
        L.log("scanAdTrash err : " + throwable.getMessage());
    }

    UselessApk uselessApk;
    boolean apkScanDone;

    private void subscribeApkScan() {
        scanDisposable = Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                loadApkTrash(emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onApkLoaded(o),
                        e -> logApkError(e));
    }

    /**
     * Same cached-or-scan pattern as the other loads; the APK size is posted only for a cached
     * result.
     */
    private void loadApkTrash(ObservableEmitter emitter) throws Exception {
        if (TrashCleanGlobalManager.getInstance().getUselessApk() != null) {
            uselessApk = TrashCleanGlobalManager.getInstance().getUselessApk();
            Thread.sleep(1000);
            RxBus.getInstance().post(new TrashSizeCommand(uselessApk.getTotalSize(), true));
        }
        else {
            uselessApk = CleanUtils.getInstance().scanUselessApk(true);
        }
        synchronized (this) {
            buildApkGroup();
        }
        emitter.onNext(uselessApk);
    }

    /**
     * onCleanFinish is sent to the view when the APK load completes.
     */
    private void onApkLoaded(Object o) throws Exception {
        TrashContract.View view = viewRef.get();
        if (view != null) {
            view.onCleanFinish();
        }
        apkScanDone = true;
        checkAllScansDone();
    }

    /**
     * Marks the APK load finished even when it fails, so the merge is not held up.
     */
    private void logApkError(Throwable throwable) throws Exception {
        apkScanDone = true;
        checkAllScansDone();
        L.log("scanUninstallResidual err : " + throwable.getMessage());
    }

    DCIMThumbnails dcimThumbnails;
    boolean thumbnailScanDone;

    long ramSize;

    private void subscribeThumbnailScan() {
        scanDisposable = Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                loadThumbnailTrash(emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onThumbnailLoaded(o),
                        e -> onThumbnailLoadError(e));
    }

    /**
     * The group is built only for a positive thumbnail total, so an empty folder leaves slot 6
     * unfilled and adds nothing to selectedSize.
     */
    private void loadThumbnailTrash(ObservableEmitter emitter) throws Exception {
        try {
            if (TrashCleanGlobalManager.getInstance().getDcimThumbnails() != null) {
                dcimThumbnails = TrashCleanGlobalManager.getInstance().getDcimThumbnails();
                StorageSize size = StorageUtil.convertStorageSize(dcimThumbnails.getTotalSize());
                L.log("scan trash mDCIMThumbnails.getTotalSize(), : " + CleanUnitUtil.formatValue(size) + size.unit);
                Thread.sleep(1000);
                RxBus.getInstance().post(new TrashSizeCommand(dcimThumbnails.getTotalSize(), true));
            }
            else {
                dcimThumbnails = CleanUtils.getInstance().scanDcimThumbnails();
            }
            if (dcimThumbnails.getTotalSize() > 0) {
                synchronized (this) {
                    buildThumbnailGroup();
                }
            }
            emitter.onNext(dcimThumbnails);
        }
        catch (InterruptedException e) {
            // Reports the interruption only while this subscription is still live, so a
            // disposed scan does not deliver an error.
            if (!emitter.isDisposed())
                emitter.tryOnError(e);
            e.printStackTrace();
        }

    }

    private void onThumbnailLoaded(Object o) throws Exception {
        thumbnailScanDone = true;
        checkAllScansDone();
    }

    private void onThumbnailLoadError(Throwable throwable) throws Exception {
        thumbnailScanDone = true;
        checkAllScansDone();
        L.log("scanDcimThumbnails err : " + throwable.getMessage());
    }

    // Merges the results once every scan has reported back
    private void checkAllScansDone() {
        // Every done flag is set on the main thread, where this check also runs; scanEnabled must
        // also be true for the merge to go ahead.
        if (cacheScanDone
                && uninstallScanDone
                && adScanDone
                && scanEnabled
                && thumbnailScanDone
                && apkScanDone) {
            TrashGroup group = new TrashGroup();
            group.setType(11);
            group.setExpand(false);
            finishScanAndMerge();
        }
    }

    boolean needCleanRam;

    /**
     * ArrayMap keeps entries ordered by key hash, and an Integer hashes to its own value, so
     * groups are added in slot order 0, 1, 2, 3, 6, with empty slots skipped.
     */
    private void finishScanAndMerge() {
        Iterator<Map.Entry<Integer, TrashGroup>> iterator = groupMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TrashGroup> entry = iterator.next();
            TrashGroup group = entry.getValue();
            if (group != null) {
                groupList.add(group);
            }
        }
        // Stops the root walk and ends its subscription, since every load has now reported.
        CleanUtils.getInstance().stopScan();
        scanSubscription.dispose();
        TrashContract.View view = viewRef.get();
        // When nothing is selected, the shared trash is cleared and the screen closes straight to
        // the result screen with zero bytes.
        if (selectedSize == 0) {
            TrashCleanGlobalManager.getInstance().setTrash(null);
            if (view != null) {
                view.getHostActivity().setResult(-1);
                view.getHostActivity().finish();
                IntentUtil.openTrashCleanResult(view.getHostActivity(), fromType, 0L);
            }
        }
        else {
            // Otherwise the five results are stored together in TrashCleanGlobalManager, and
            // totalSize and selectedSize are both set to its total, because every group and child
            // starts ticked. For 300 MB found, both become 300 MB and the view shows 300 MB
            // selected of 300 MB.
            GlobalTrash globalTrash = new GlobalTrash();
            globalTrash.appCache = appCache;
            globalTrash.uninstallResidual = uninstallResidual;
            globalTrash.adTotalTrash = adTotalTrash;
            globalTrash.uselessApk = uselessApk;
            globalTrash.dcimThumbnails = dcimThumbnails;
            globalTrash.ramSize = ramSize;
            TrashCleanGlobalManager.getInstance().setTrash(globalTrash);
            totalSize = selectedSize = TrashCleanGlobalManager.getInstance().getTotalSize();
            StorageSize totalSizeObj = StorageUtil.convertStorageSize(totalSize);
            StorageSize selectedSizeObj = StorageUtil.convertStorageSize(selectedSize);
            if (view != null) {
                view.showCleanResult();
                view.showTrashSize(0L, 1, totalSizeObj, selectedSizeObj);
            }
            state = STATE_RESULT;
            if (view != null) {
                view.updateProgress(state);
            }
        }
    }

    List<AppInfo> appList;
    /**
     * Loads the installed app list on first use; the cache and residue scans both use it.
     */
    private void ensureDeviceInfo() {
        if (appList == null) {
            appList = DeviceUtils.getInstalledApps(context);
        }
    }

    /**
     * Both the write and the read external storage permissions must be held.
     */
    private boolean isStoragePermitted() {
        if (!PermissionsHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
            return false;
        }
        return true;
    }

    /**
     * Adds a size supplied by the caller; a negative value lowers the selection.
     */
    public void addSelectedSize(long size) {
        selectedSize += size;
    }

    public long getSelectedSize() {
        return selectedSize;
    }

    /**
     * The group's status decides the new state; isSelect is kept only when the status falls
     * outside 0 to 2. Unticked (0) selects the whole group, partly ticked (1) adds the unselected
     * rest, and fully ticked (2) clears it. For example, a 100 MB group with 40 MB chosen takes
     * case 1, which adds 60 MB and sets chooseSize to 100 MB.
     */
    public void onGroupSelectChanged(int groupPosition, boolean isSelect, TrashGroup group) {
        TrashContract.View view = viewRef.get();
        boolean select = isSelect;
        switch (group.getStatus()) {
        case 0:
            selectedSize += group.getTotalSize();
            group.chooseSize = group.getTotalSize();
            group.setStatus(2);
            select = true;
            break;
        case 1:
            selectedSize += group.getTotalSize() - group.getChooseSize();
            group.chooseSize = group.getTotalSize();
            group.setStatus(2);
            select = true;
            break;
        case 2:
            selectedSize -= group.getTotalSize();
            group.chooseSize = 0;
            group.setStatus(0);
            select = false;
            break;
        }
        // Path bookkeeping depends on group type. Ad children (3) move their lists in or out of
        // childFilesByType, and only children whose tick actually changes are touched. Type 5 has
        // no paths, cache children (1) move every cache path, and other groups move each child's
        // own path.
        if (group.type == 3) {
            for (TrashChild child : group.getChildList()) {
                if (select) {
                    if (!child.isSelect()) {
                        putChildFiles(child.trashType, child.getFileList());
                    }
                }
                else {
                    if (child.isSelect()) {
                        removeChildFiles(child.trashType);
                    }
                }
            }
        }
        else if (group.type == 5) {

        }
        else {
            if (group.type == 1) {
                for (TrashChild child : group.childList) {
                    List<String> files = child.getFileList();
                    for (String path : files) {
                        if (select) {
                            addTrashPath(path);
                        }
                        else {
                            removeTrashPath(path);
                        }
                    }
                }
            }
            else {
                for (TrashChild child : group.childList) {
                    if (select) {
                        addTrashPath(child.path);
                    }
                    else {
                        removeTrashPath(child.path);
                    }
                }
            }
        }
        // Type 5 carries the RAM clean choice, which is on unless the group is fully unticked.
        if (group.type == 5) {
            setRamCleanFlag(group.getStatus() != 0);
        }
        // Children are ticked or unticked only after the path bookkeeping, because the ad branch
        // reads their old tick.
        setChildrenSelected(select, group.childList);
        StorageSize size = StorageUtil.convertStorageSize(selectedSize);

        // -1 is passed as the child position for a group-level change.
        view.updateScanItem(groupPosition, -1, CleanUnitUtil.formatValue(size) + size.unit);
    }

    /**
     * The child's size moves both selectedSize and the group's chosen size. Its files then move by
     * trashType: ad types 3, 31 and 32 through childFilesByType, cache type 1 through its path
     * list, type 5 not at all, and all others through child.path.
     */
    public void onChildSelectChanged(int groupPosition, int childPosition, boolean isSelect, TrashGroup group, TrashChild child) {
        TrashContract.View view = viewRef.get();
        if (isSelect) {
            selectedSize += child.getSize();
            group.addChooseSize(child.getSize());
            if (child.trashType == 3
                    || child.trashType == 31
                    || child.trashType == 32) {
                putChildFiles(child.trashType, child.getFileList());
            }
            else if (child.trashType == 5) {

            }
            else if (child.trashType == 1) {
                List<String> files = child.getFileList();
                for (String path : files) {
                    addTrashPath(path);
                }
            }
            else {
                addTrashPath(child.path);
            }
        }
        else {
            selectedSize -= child.getSize();
            group.remChooseSize(child.getSize());
            if (child.trashType == 3
                    || child.trashType == 31
                    || child.trashType == 32) {
                removeChildFiles(child.trashType);
            }
            else if (child.trashType == 5) {

            }
            else if (child.trashType == 1) {
                List<String> files = child.getFileList();
                for (String path : files) {
                    removeTrashPath(path);
                }
                // On untick, a cache child also removes its own path, which ticking never adds.
                removeTrashPath(child.path);
            }
            else {
                removeTrashPath(child.path);
            }
        }
        // A type 5 child switches the RAM clean flag directly.
        if (child.getTrashType() == 5) {
            setRamCleanFlag(isSelect);
        }
        // This reads the children's current ticks but never changes child.isSelect, so the child's
        // tick must already be set.
        group.setStatus(computeGroupStatus(group.childList));
        StorageSize size = StorageUtil.convertStorageSize(selectedSize);
        view.updateScanItem(groupPosition, childPosition, CleanUnitUtil.formatValue(size) + size.unit);
    }

    // 0 = none selected, 1 = some selected, 2 = all selected
    private int computeGroupStatus(List<TrashChild> childList) {
        // An empty child list yields 0, because the none-selected check comes before the
        // all-selected one; three children with two ticked yield 1.
        List<TrashChild> selectList = new ArrayList<>();

        for (TrashChild child : childList) {
            if (child.isSelect) {
                selectList.add(child);
            }
        }
        if (selectList.size() == 0) {
            return 0;
        }
        else if (selectList.size() == childList.size()) {
            return 2;
        }
        return 1;
    }

    private void setChildrenSelected(boolean isSelect, List<TrashChild> childList) {
        for (TrashChild child : childList) {
            child.setSelect(isSelect);
        }
    }

    /**
     * This flag is passed to the clean animation in onCleanClick.
     */
    public void setRamCleanFlag(boolean isClean) {
        this.needCleanRam = isClean;
    }

    ValueAnimator cleanAnimator;
    public int getCleanState() {
        return state;
    }

    /**
     * Same check as isStoragePermitted, exposed to callers.
     */
    public boolean checkStoragePermission() {
        return PermissionsHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Logs the storage permission as a user property: Y when both permissions are held, N
     * otherwise.
     */
    public void reportStoragePermission() {
        UpEventUtil.logProperty("permission_storage_read", checkStoragePermission() ? "Y" : "N");
    }
}
