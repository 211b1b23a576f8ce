package com.cylerix.android.keepsafe.util;

import static com.cylerix.android.keepsafe.data.model.BaseTrash.sizeOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.cylerix.android.keepsafe.command.ScanningCommand;
import com.cylerix.android.keepsafe.command.TrashSizeCommand;
import com.cylerix.android.keepsafe.data.SimilarData;
import com.cylerix.android.keepsafe.data.model.AdTotalTrash;
import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.ApkTrash;
import com.cylerix.android.keepsafe.data.model.AppCache;
import com.cylerix.android.keepsafe.data.model.BaseAdModel;
import com.cylerix.android.keepsafe.data.model.DCIMThumbnails;
import com.cylerix.android.keepsafe.data.model.LargeFileBean;
import com.cylerix.android.keepsafe.data.model.LargeFiles;
import com.cylerix.android.keepsafe.data.model.TrashFile;
import com.cylerix.android.keepsafe.data.model.UninstallResidual;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.model.AppInfo;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.SPHelper;
import com.syvitia.common.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The cleaning engine: finds junk on the shared storage (app caches, folders left by uninstalled
 * apps, ad/log/temporary files, APK files, gallery thumbnails, large files), sorts the photos for
 * the photo cleaner, deletes what the user chose and gives the RAM figures of the boost screens.
 */
public class CleanUtils {
    /** Files from this size on are listed by the large-file clean. */
    public static final long LARGE_FILE_MIN_SIZE = 10L * 1024 * 1024;
    /** Photos from this size on are "large pictures". */
    public static final long BIG_IMAGE_MIN_SIZE = 3L * 1024 * 1024;
    /** Two average hashes at most this many hex digits apart are similar photos. */
    private static final int SIMILAR_MAX_DISTANCE = 2;
    private static final int MAX_DEPTH = 12;
    private static final Set<String> AD_DIR_NAMES = new HashSet<>(java.util.Arrays.asList(
            "ads", ".ads", "ad", ".ad", "adcache", ".adcache", "ad_cache", "adsdk", "admob",
            "ironsource", "supersonicads", "unityads", "unityadsvideocache", "applovin", "vungle",
            "vungle_cache", "mintegral", "mobvista", "chartboost", "adcolony", ".adc", "fbad",
            "facebook_ads", "inmobi", "tapjoy", "splashad", "splash_ad"));
    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp", ".heic"};
    private static final String[] VIDEO_EXT = {".mp4", ".3gp", ".mkv", ".avi", ".mov", ".webm", ".flv", ".wmv", ".ts", ".m4v"};
    private static final String[] AUDIO_EXT = {".mp3", ".wav", ".aac", ".m4a", ".ogg", ".flac", ".amr", ".wma", ".opus", ".mid"};
    private static final long CACHE_MILLIS = 5000L;

    private static volatile CleanUtils instance;

    private volatile boolean stopped;
    private long cleanSize;
    private FutureTask<ImageScan> imageScan;
    private int lastPercent = -1;
    private long lastPercentTime;

    private CleanUtils() {
    }

    public static CleanUtils getInstance() {
        if (instance == null) {
            synchronized (CleanUtils.class) {
                if (instance == null) {
                    instance = new CleanUtils();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return BaseApp.getInstance().getContext();
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    // ------------------------------------------------------------------ scan control

    /** Makes the walkers run again after a stop. */
    public void prepareScan() {
        stopped = false;
    }

    /** Ends the running walks at their next file. */
    public void stopScan() {
        stopped = true;
    }

    /** The junk page is back in front: walks may run again. */
    public void onTrashPageResume() {
        stopped = false;
    }

    /** Forgets the photo scan, so that the next one reads the storage again. */
    public synchronized void releaseResources() {
        if (imageScan != null && imageScan.isDone()) {
            imageScan = null;
        }
    }

    /** Bytes chosen on the junk page for the clean that follows. */
    public void setCleanSize(long size) {
        cleanSize = size;
    }

    public long getCleanSize() {
        return cleanSize;
    }

    /** Walks the folders under path, telling the junk page which one it reads now. */
    public void scanPath(String path) {
        walkDirs(new File(path), 0);
    }

    private void walkDirs(File dir, int depth) {
        if (stopped || depth > MAX_DEPTH) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        RxBus.getInstance().post(new ScanningCommand(dir.getAbsolutePath()));
        for (File child : children) {
            if (child.isDirectory()) {
                walkDirs(child, depth + 1);
            }
        }
    }

    // ------------------------------------------------------------------ junk scans

    /** Cache folders of the apps; notify posts each app's size to the junk page. */
    public AppCache scanAppCache(List<AppInfo> apps, boolean notify) {
        AppCache cache = new AppCache();
        if (apps == null) {
            return cache;
        }
        Context context = context();
        File dataDir = new File(root(), "Android/data");
        for (AppInfo app : apps) {
            if (app == null || app.packageName == null) {
                continue;
            }
            List<String> paths = new ArrayList<>();
            File external = new File(new File(dataDir, app.packageName), "cache");
            if (external.isDirectory()) {
                paths.add(external.getAbsolutePath());
            }
            if (app.packageName.equals(context.getPackageName())) {
                paths.add(context.getCacheDir().getAbsolutePath());
            }
            long size = 0;
            for (String path : paths) {
                size += sizeOf(new File(path));
            }
            if (size <= 0) {
                continue;
            }
            app.cachePathList = paths;
            app.cachePath = paths.get(0);
            app.cacheSize = size;
            cache.add(app);
            if (notify) {
                RxBus.getInstance().post(new ScanningCommand(app.cachePath));
                RxBus.getInstance().post(new TrashSizeCommand(size, true));
            }
        }
        return cache;
    }

    /** The same scan, for the clean report. */
    public AppCache getAppCache(List<AppInfo> apps, boolean notify) {
        return scanAppCache(apps, notify);
    }

    /**
     * Folders under rootPath/Android/data and /Android/obb named for packages that are no longer
     * installed.
     */
    public UninstallResidual scanUninstallResidual(String rootPath, List<AppInfo> apps, boolean notify) {
        UninstallResidual residual = new UninstallResidual();
        stopped = false;
        Set<String> installed = new HashSet<>();
        if (apps != null) {
            for (AppInfo app : apps) {
                installed.add(app.packageName);
            }
        }
        PackageManager pm = context().getPackageManager();
        installed.add(context().getPackageName());
        for (String sub : new String[]{"Android/data", "Android/obb", "Android/media"}) {
            File[] dirs = new File(rootPath, sub).listFiles();
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                String name = dir.getName();
                if (stopped || !dir.isDirectory() || !name.contains(".") || name.startsWith(".")
                        || installed.contains(name) || isInstalled(pm, name)) {
                    continue;
                }
                if (notify) {
                    RxBus.getInstance().post(new ScanningCommand(dir.getAbsolutePath()));
                }
                residual.add(new TrashFile(dir.getAbsolutePath(), sizeOf(dir)));
            }
        }
        return residual;
    }

    /** Ad caches (type 3), log files (31) and temporary files (32) found on the storage. */
    public AdTotalTrash scanAdTrash(boolean notify) {
        BaseAdModel ads = new BaseAdModel("Ad cache", 3);
        BaseAdModel logs = new BaseAdModel("Log files", 31);
        BaseAdModel temps = new BaseAdModel("Temporary files", 32);
        stopped = false;
        walkAdTrash(root(), 0, ads, logs, temps, notify);
        AdTotalTrash total = new AdTotalTrash();
        for (BaseAdModel model : new BaseAdModel[]{ads, logs, temps}) {
            if (model.getTotalSize() > 0) {
                total.add(model);
                if (notify) {
                    RxBus.getInstance().post(new TrashSizeCommand(model.getTotalSize(), true));
                }
            }
        }
        return total;
    }

    private void walkAdTrash(File dir, int depth, BaseAdModel ads, BaseAdModel logs, BaseAdModel temps, boolean notify) {
        File[] children = dir.listFiles();
        if (children == null || stopped || depth > MAX_DEPTH) {
            return;
        }
        if (notify) {
            RxBus.getInstance().post(new ScanningCommand(dir.getAbsolutePath()));
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ENGLISH);
            if (child.isDirectory()) {
                if (depth == 0 && name.equals("android")) {
                    continue;
                }
                if (AD_DIR_NAMES.contains(name)) {
                    long size = sizeOf(child);
                    if (size > 0) {
                        ads.add(new TrashFile(child.getAbsolutePath(), size));
                    }
                } else {
                    walkAdTrash(child, depth + 1, ads, logs, temps, notify);
                }
            } else if (name.endsWith(".log") || name.matches(".*\\.log\\.\\d+") || name.endsWith(".trace")) {
                logs.add(new TrashFile(child.getAbsolutePath(), child.length()));
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                temps.add(new TrashFile(child.getAbsolutePath(), child.length()));
            }
        }
    }

    /** APK files on the storage; they are no longer needed once read or installed. */
    public UselessApk scanUselessApk(boolean notify) {
        UselessApk useless = new UselessApk();
        for (File file : findFiles(new String[]{".apk"}, 0)) {
            ApkInfo info = readApk(file);
            useless.add(info);
            if (notify) {
                RxBus.getInstance().post(new ScanningCommand(file.getAbsolutePath()));
                RxBus.getInstance().post(new TrashSizeCommand(info.getSize(), true));
            }
        }
        return useless;
    }

    /** Every APK file on the storage, for the APK manager. */
    public ApkTrash getApkTrash(boolean notify) {
        ApkTrash trash = new ApkTrash();
        for (File file : findFiles(new String[]{".apk"}, 0)) {
            trash.add(readApk(file));
            if (notify) {
                RxBus.getInstance().post(new ScanningCommand(file.getAbsolutePath()));
            }
        }
        return trash;
    }

    /** The gallery's thumbnail folder (DCIM/.thumbnails). */
    public DCIMThumbnails scanDcimThumbnails() {
        File dir = new File(root(), "DCIM/.thumbnails");
        long size = sizeOf(dir);
        return new DCIMThumbnails(dir.exists() && size > 0 ? new TrashFile(dir.getAbsolutePath(), size) : null);
    }

    /** Files of LARGE_FILE_MIN_SIZE or more, by kind. */
    public LargeFiles getLargeFiles(boolean notify) {
        LargeFiles result = new LargeFiles();
        for (File file : findFiles(null, LARGE_FILE_MIN_SIZE)) {
            String name = file.getName().toLowerCase(Locale.ENGLISH);
            LargeFileBean bean = new LargeFileBean(file.getAbsolutePath(), file.length());
            int type = LargeFiles.TYPE_OTHER;
            if (endsWith(name, IMAGE_EXT)) {
                type = LargeFiles.TYPE_IMAGE;
            } else if (endsWith(name, VIDEO_EXT)) {
                type = LargeFiles.TYPE_VIDEO;
            } else if (endsWith(name, AUDIO_EXT)) {
                type = LargeFiles.TYPE_AUDIO;
            } else if (name.endsWith(".apk")) {
                type = LargeFiles.TYPE_APK;
                bean.apkInfo = readApk(file);
            }
            result.add(type, bean);
            if (notify) {
                RxBus.getInstance().post(new ScanningCommand(file.getAbsolutePath()));
            }
        }
        return result;
    }

    /** Junk bytes: a new scan when refresh, else the size the last scan stored. */
    public long getTrashSize(boolean refresh) {
        if (!refresh) {
            return SPHelper.getInstance().getLong("scan_result_size", 0L);
        }
        List<AppInfo> apps = DeviceUtils.getInstalledApps(context());
        String rootPath = root().getAbsolutePath();
        return scanAppCache(apps, false).getTotalSize() + scanUninstallResidual(rootPath, apps, false).getTotalSize()
                + scanAdTrash(false).getTotalSize() + scanUselessApk(false).getTotalSize()
                + scanDcimThumbnails().getTotalSize();
    }

    // ------------------------------------------------------------------ cleaning

    /** Deletes a file or a folder with all in it; returns the bytes freed. */
    public long cleanPath(String path) {
        if (path == null || path.isEmpty()) {
            return 0L;
        }
        File file = new File(path);
        long size = sizeOf(file);
        IOUtil.deleteFile(file.getPath());
        return file.exists() ? size - sizeOf(file) : size;
    }

    /** Stops the background processes of the other apps; returns the bytes of RAM freed. */
    public long cleanMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long before = DeviceUtils.getAvailableMemory(context);
        if (am != null) {
            Set<String> packages = new HashSet<>();
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pkgList != null) {
                        Collections.addAll(packages, process.pkgList);
                    }
                }
            }
            for (AppInfo app : DeviceUtils.getInstalledApps(context)) {
                if (app.applicationInfo == null || (app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    packages.add(app.packageName);
                }
            }
            packages.remove(context.getPackageName());
            for (String pkg : packages) {
                am.killBackgroundProcesses(pkg);
            }
        }
        SPHelper.getInstance().putLong("last_clean_ram_time", System.currentTimeMillis());
        return Math.max(0L, DeviceUtils.getAvailableMemory(context) - before);
    }

    // ------------------------------------------------------------------ photos

    /** Starts reading the photos in the background; the getters below wait for it. */
    public synchronized void startScan() {
        imageScan = new FutureTask<>(new Callable<ImageScan>() {
            @Override
            public ImageScan call() {
                return scanImages();
            }
        });
        Thread thread = new Thread(imageScan, "image-scan");
        thread.setDaemon(true);
        thread.start();
    }

    private ImageScan images() {
        FutureTask<ImageScan> task;
        synchronized (this) {
            if (imageScan == null) {
                startScan();
            }
            task = imageScan;
        }
        try {
            return task.get();
        } catch (Exception e) {
            return new ImageScan();
        }
    }

    /** Screenshots. */
    public List<File> getScreenshotFiles() {
        return new ArrayList<>(images().screenshots);
    }

    /** Photos of BIG_IMAGE_MIN_SIZE or more. */
    public List<File> getBigFiles() {
        return new ArrayList<>(images().bigFiles);
    }

    /** Blurry photos: the sharpness (variance of the Laplacian) is below threshold. */
    public List<File> getDimFiles(int threshold) {
        ArrayList<File> list = new ArrayList<>();
        ImageScan scan = images();
        for (File file : scan.all) {
            Double sharpness = scan.sharpness.get(file.getAbsolutePath());
            if (sharpness != null && sharpness < threshold) {
                list.add(file);
            }
        }
        return list;
    }

    /** Groups of photos with the same content: content hash -> paths (two or more each). */
    public Map<String, List<String>> getRepeatFiles() {
        return new HashMap<>(images().repeats);
    }

    /** Groups of similar photos (kept by SimilarData), once the running photo scan has grouped them. */
    public HashMap<String, ArrayList<String>> getSimilarFiles() {
        images();
        return SimilarData.INSTANCE.loadSimilarData();
    }

    /** Gallery thumbnail files. */
    public List<File> getThumbFiles() {
        return new ArrayList<>(images().thumbs);
    }

    private ImageScan scanImages() {
        ImageScan scan = new ImageScan();
        Set<String> seen = new HashSet<>();
        List<File> found = new ArrayList<>();
        collectImages(root(), 0, found);
        try {
            Cursor cursor = context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        found.add(new File(path));
                    }
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        Map<String, List<String>> byHash = new LinkedHashMap<>();
        Map<String, String> averageHashes = new LinkedHashMap<>();
        for (File file : found) {
            String path = file.getAbsolutePath();
            if (!file.isFile() || file.length() == 0 || !seen.add(path)) {
                continue;
            }
            String lower = path.toLowerCase(Locale.ENGLISH);
            if (lower.contains("/.thumbnails/") || lower.contains("/thumbnails/")) {
                scan.thumbs.add(file);
                continue;
            }
            scan.all.add(file);
            if (lower.contains("screenshot")) {
                scan.screenshots.add(file);
            }
            if (file.length() >= BIG_IMAGE_MIN_SIZE) {
                scan.bigFiles.add(file);
            }
            String md5 = md5(file);
            if (md5 != null) {
                List<String> group = byHash.get(md5);
                if (group == null) {
                    group = new ArrayList<>();
                    byHash.put(md5, group);
                } else if (group.size() == 1) {
                    scan.repeats.put(md5, group);
                }
                group.add(path);
                if (group.size() == 1) {
                    Double sharpness = sharpness(path);
                    if (sharpness != null) {
                        scan.sharpness.put(path, sharpness);
                    }
                    try {
                        String hash = BitmapUtil.Companion.getImageHash(path);
                        if (hash != null && !hash.isEmpty()) {
                            averageHashes.put(path, hash);
                        }
                    } catch (Throwable ignored) {
                    }
                } else {
                    Double first = scan.sharpness.get(group.get(0));
                    if (first != null) {
                        scan.sharpness.put(path, first);
                    }
                }
            }
        }
        SimilarData.INSTANCE.saveSimilarData(groupSimilar(averageHashes));
        return scan;
    }

    /** Photos whose average hashes are close, as groups of two or more (exact copies are left to the duplicates). */
    private static HashMap<String, ArrayList<String>> groupSimilar(Map<String, String> hashes) {
        HashMap<String, ArrayList<String>> groups = new HashMap<>();
        List<String> paths = new ArrayList<>(hashes.keySet());
        Set<String> grouped = new HashSet<>();
        for (int i = 0; i < paths.size(); i++) {
            String first = paths.get(i);
            if (grouped.contains(first)) {
                continue;
            }
            ArrayList<String> group = new ArrayList<>();
            group.add(first);
            String hash = hashes.get(first);
            for (int j = i + 1; j < paths.size(); j++) {
                String other = hashes.get(paths.get(j));
                if (!grouped.contains(paths.get(j)) && other.length() == hash.length()
                        && BitmapUtil.Companion.hammingDistance(hash, other) <= SIMILAR_MAX_DISTANCE) {
                    group.add(paths.get(j));
                }
            }
            if (group.size() > 1) {
                grouped.addAll(group);
                groups.put(first, group);
            }
        }
        return groups;
    }

    private void collectImages(File dir, int depth, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null || depth > MAX_DEPTH) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!(depth == 0 && child.getName().equals("Android"))) {
                    collectImages(child, depth + 1, out);
                }
            } else if (endsWith(child.getName().toLowerCase(Locale.ENGLISH), IMAGE_EXT)) {
                out.add(child);
            }
        }
    }

    /** Variance of the Laplacian of the photo scaled to at most 256 px; null if it can't be read. */
    private static Double sharpness(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longest = Math.max(options.outWidth, options.outHeight);
            if (longest <= 0) {
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, longest / 256);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            bitmap.recycle();
            if (w < 3 || h < 3) {
                return null;
            }
            double sum = 0;
            double sumSq = 0;
            int n = 0;
            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    double lap = gray(pixels[y * w + x - 1]) + gray(pixels[y * w + x + 1]) + gray(pixels[(y - 1) * w + x])
                            + gray(pixels[(y + 1) * w + x]) - 4 * gray(pixels[y * w + x]);
                    sum += lap;
                    sumSq += lap * lap;
                    n++;
                }
            }
            double mean = sum / n;
            return sumSq / n - mean * mean;
        } catch (Throwable e) {
            return null;
        }
    }

    private static double gray(int p) {
        return 0.3 * ((p >> 16) & 0xff) + 0.59 * ((p >> 8) & 0xff) + 0.11 * (p & 0xff);
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format(Locale.ENGLISH, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static final class ImageScan {
        final List<File> all = new ArrayList<>();
        final List<File> screenshots = new ArrayList<>();
        final List<File> bigFiles = new ArrayList<>();
        final List<File> thumbs = new ArrayList<>();
        final Map<String, List<String>> repeats = new HashMap<>();
        final Map<String, Double> sharpness = new HashMap<>();
    }

    // ------------------------------------------------------------------ sizes and names

    public long getFilesSize(List<File> files) {
        long total = 0;
        if (files != null) {
            for (File file : files) {
                total += sizeOf(file);
            }
        }
        return total;
    }

    public long getFileSize(String path) {
        return path == null ? 0L : sizeOf(new File(path));
    }

    /** A path as a file name (for the photo recycle bin), reversible with decodeName. */
    public static String encodeName(String path) {
        return Base64.encodeToString(path.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String decodeName(String name) {
        return new String(Base64.decode(name, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ RAM

    /** Percent of RAM in use; fresh measures now, else a figure up to 5 s old may be reused. */
    public int getMemoryUsage(boolean fresh) {
        long now = System.currentTimeMillis();
        if (fresh || lastPercent < 0 || now - lastPercentTime > CACHE_MILLIS) {
            long total = DeviceUtils.getTotalMemory();
            long used = DeviceUtils.getUsedMemory(context());
            lastPercent = total <= 0 ? 0 : (int) Math.min(100, Math.round(used * 100.0 / total));
            lastPercentTime = now;
        }
        return lastPercent;
    }

    public int getMemoryUsedPercent(boolean fresh) {
        return getMemoryUsage(fresh);
    }

    public int getMemoryUsagePercent(boolean fresh) {
        return getMemoryUsage(fresh);
    }

    public String getRamUsedPercent(boolean fresh) {
        return String.valueOf(getMemoryUsage(fresh));
    }

    /** The percent as text; whole false gives one decimal. */
    public String getRamUsedPercent(boolean fresh, boolean whole) {
        if (whole) {
            return getRamUsedPercent(fresh);
        }
        long total = DeviceUtils.getTotalMemory();
        double percent = total <= 0 ? 0 : DeviceUtils.getUsedMemory(context()) * 100.0 / total;
        return String.format(Locale.ENGLISH, "%.1f", percent);
    }

    public String getPercentage(boolean fresh, boolean whole) {
        return getRamUsedPercent(fresh, whole);
    }

    /** "63%" */
    public String getRamUsageText(boolean fresh, boolean whole) {
        return getRamUsedPercent(fresh, whole) + "%";
    }

    /** Released RAM in MB from a figure in KB (never negative). */
    public int getReleaseRam(int releasedKb) {
        return Math.max(0, releasedKb / 1024);
    }

    public int adjustReleasedRam(int releasedKb) {
        return getReleaseRam(releasedKb);
    }

    // ------------------------------------------------------------------ helpers

    private List<File> findFiles(String[] extensions, long minSize) {
        List<File> out = new ArrayList<>();
        stopped = false;    // each scan starts unstopped: stopScan ends only the walks running then
        findFiles(root(), 0, extensions, minSize, out);
        return out;
    }

    private void findFiles(File dir, int depth, String[] extensions, long minSize, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null || stopped || depth > MAX_DEPTH) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!(depth == 0 && child.getName().equals("Android"))) {
                    findFiles(child, depth + 1, extensions, minSize, out);
                }
            } else if ((extensions == null || endsWith(child.getName().toLowerCase(Locale.ENGLISH), extensions))
                    && child.length() >= minSize) {
                out.add(child);
            }
        }
    }

    private static boolean endsWith(String name, String[] extensions) {
        for (String ext : extensions) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalled(PackageManager pm, String pkg) {
        try {
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** What an APK file tells of itself (label, package, version, icon) and whether its app is installed. */
    public static ApkInfo readApk(File file) {
        ApkInfo info = new ApkInfo();
        info.setPath(file.getAbsolutePath());
        info.setSize(file.length());
        info.setAppName(file.getName());
        PackageManager pm = context().getPackageManager();
        try {
            PackageInfo pkg = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (pkg != null) {
                info.setPackageName(pkg.packageName);
                info.setAppVersionName(pkg.versionName);
                if (pkg.applicationInfo != null) {
                    pkg.applicationInfo.sourceDir = file.getAbsolutePath();
                    pkg.applicationInfo.publicSourceDir = file.getAbsolutePath();
                    CharSequence label = pm.getApplicationLabel(pkg.applicationInfo);
                    if (label != null) {
                        info.setAppName(label.toString());
                    }
                    info.setIcon(pm.getApplicationIcon(pkg.applicationInfo));
                }
                info.setInstalled(isInstalled(pm, pkg.packageName));
            }
        } catch (Throwable ignored) {
        }
        return info;
    }
}
