/*
 * Moves media files between public storage and a dot-prefixed folder under
 * PathUtils.getRootPath(), and lists images and videos for display. The lock and unlock methods
 * copy a file to its destination, ask MediaScannerConnection to index the copy, and delete the
 * source only in the scan-completed callback. The loaders run a MediaStore query or a recursive
 * directory walk on the RxJava io scheduler and emit one list. On the main thread that list is
 * grouped by parent-folder name into Folder objects and handed to a callback. The instance methods
 * use the path-list fields as accumulators, so each scan clears its list before the recursive
 * collect fills it.
 */
package com.cylerix.android.safebox.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.Folder;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.blankj.utilcode.util.ObjectUtils;
import com.skyunion.android.base.common.SystemActionUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.PathUtils;
import com.skyunion.android.base.utils.SPHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MediaLoader {
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    /**
     * 图片路径
     */
    List<String> imagePathList = new ArrayList();
    List<String> filePathList = new ArrayList();
    /**
     * 视频路径
     */
    List<String> videoPathList = new ArrayList();
    /**
     * 其它类型
     */
    List<String> otherPathList = new ArrayList();

    /**
     * 解锁多媒体文件
     * @param context
     * @param mediaArrayList
     * @param mCallBack
     */
    public static void unlockMediaList(final Context context, final ArrayList<Media> mediaArrayList, final OnMediaCallBack mCallBack) {
        // Every item is processed on an io thread, and the same list object is then handed to
        // mCallBack on the main thread. An error thrown in the pipeline skips the callback and
        // goes only to logUnlockMediaError. The callback can fire before the sources are gone,
        // because each deletion waits for its own scan to complete.
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            //解绑图片、视频
            MediaLoader.unlockMediaItems(mediaArrayList, context, subscriber);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                o -> MediaLoader.deliverMediaResult(mCallBack, (ArrayList<Media>) o),
                throwable -> logUnlockMediaError(throwable));
    }

    /**
     * unlockMediaItem catches its own exceptions, so one bad item does not stop the loop. The
     * whole list is still emitted once at the end, including items whose copy failed.
     */
    private static void unlockMediaItems(ArrayList mediaArrayList, Context context, Subscriber subscriber) {
        Iterator iterator = mediaArrayList.iterator();
        while (iterator.hasNext()) {
            Media media = (Media) iterator.next();
            unlockMediaItem(media.getPath(), media.getMimeType(), context);
        }
        subscriber.onNext(mediaArrayList);
    }

    private static void deliverMediaResult(OnMediaCallBack mCallBack, ArrayList mediaArrayList) {
        mCallBack.onMediaLoaded(mediaArrayList);
    }

    private static void logUnlockMediaError(Throwable throwable) {
        L.log(throwable.getMessage());
    }

    /**
     * 删除多媒体文件
     * @param mediaFilePath
     * @param context
     */
    public static void deleteMediaFile(final String mediaFilePath, Context context) {
        // The scan is announced only after a successful delete, so that the media index drops its
        // entry for the removed path.
        if (com.skyunion.android.base.utils.FileUtils.deleteFile(mediaFilePath)) {
            L.log("RecycleBinService delete success >>>" + mediaFilePath);
            broadcastMediaScan(context, mediaFilePath);
        } else {
            L.log("RecycleBinService delete fail >>>" + mediaFilePath);
        }
    }

    /**
     * Reverses the location scheme used by lockFile. With root R and path
     * R/.se2ur1tyh1de/DCIM/a.jpg, the stripped parent is /DCIM/, the directory R/DCIM/ is created
     * if missing, and the result is R/DCIM/a.jpg.
     */
    public static String buildSafePath(String path) {
        String stripped = stripSafeRootPath(path, 0);
        String parentPath = PathUtils.getRootPath() + stripped;

        File file = new File(parentPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String fileName = new File(path).getName();
        parentPath = parentPath + fileName;
        return parentPath;
    }

    /**
     * 解锁图片、视频文件到对应的分组路径
     * @param sourcePath 原地址
     * @param mimeType mimeType
     * @param context context
     */
    public static void unlockMediaItem(String sourcePath, String mimeType, Context context) {
        // The order copy, then scan, then delete means a failed copy leaves the original
        // untouched. Any exception, such as a path with no parent, is caught here and never
        // reaches the caller.
        try {
            String targetPath = buildSafePath(sourcePath);

            boolean isImageCopySuccess = com.skyunion.android.base.utils.FileUtils.copyFile(sourcePath, targetPath);
            if (isImageCopySuccess) {
                L.log("UNLOCK copy media >>> " + targetPath);

                // This listener runs later, after the scanner has indexed the copy and well after
                // this method has returned. It removes the locked original and tells the scanner
                // that it is gone.
                scanFileForMedia(context, targetPath, mimeType, (path, uri) -> {
                    if (com.skyunion.android.base.utils.FileUtils.deleteFile(sourcePath)) {
                        L.log("UNLOCK delete media >>> " + sourcePath);
                        broadcastMediaScan(context, sourcePath);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  下载文件 直接解锁到download文件夹
     */
    public static boolean unlockFile(String path, String newPath, String mimeType, Context context) {
        // The result is true as soon as the copy succeeds. Deleting the source happens afterwards
        // in the scan callback, so its outcome never affects the returned value.
        boolean result = false;
        try {
            boolean isSuccess = com.skyunion.android.base.utils.FileUtils.copyFile(path, newPath);
            if (isSuccess) {
                result = true;
                L.log("UNLOCK copy file >>> " + newPath);
                scanFileForMedia(context, newPath, mimeType, (path1, uri) -> {
                    if (com.skyunion.android.base.utils.FileUtils.deleteFile(path)) {
                        L.log("UNLOCK delete file >>> " + path);
                        broadcastMediaScan(context, path);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.log("UNLOCK error " + e.toString());
        }

        return result;
    }

    /**
     * Places the file in the safe folder while keeping its directory layout relative to the root,
     * so that buildSafePath can later restore the original location. Returns the computed target
     * path.
     */
    public static String lockFile(final String sourcePath, final String mimeType, final Context context) {
        String targetPath = "";
        try {
            String code = String.valueOf(getFileTypeCode(sourcePath));
            // The safe folder already ends in a separator and the relative parent ends in one too,
            // so the file name can be appended directly.
            String parentPath = ensureSafeFolder(Integer.parseInt(code)) + getRelativeParentDir(sourcePath);

            File file = new File(parentPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            String fileName = new File(sourcePath).getName();
            targetPath = parentPath + fileName;

            boolean isCopySuccess = com.skyunion.android.base.utils.FileUtils.copyFile(sourcePath, targetPath);
            if (isCopySuccess) {
                scanFileForMedia(context, targetPath, mimeType, (path, uri) -> {
                    if (com.skyunion.android.base.utils.FileUtils.deleteFile(sourcePath)) {
                        broadcastMediaScan(context, sourcePath);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The target path is returned even when copyFile reported failure. Only an exception
        // before the assignment leaves the initial empty string.
        return targetPath;
    }

    /**
     * Scans a single path with its MIME type. The listener is called once scanning of that path
     * completes.
     */
    private static void scanFileForMedia(Context context,final String targetPath,final String mimeType,final MediaScannerConnection.OnScanCompletedListener listener){
        MediaScannerConnection.scanFile(context, new String[]{targetPath}, new String[]{mimeType}, listener);
    }

    /**
     * From API level O upward, the intent is limited to this app's package and a direct scan of
     * the path is also started. Below O, only the broadcast is sent.
     */
    private static void broadcastMediaScan(Context context,final String sourcePath){
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(sourcePath)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanIntent.setPackage(context.getPackageName());
            MediaScannerConnection.scanFile(context, new String[]{sourcePath}, null, null);
        }
        context.sendBroadcast(scanIntent);
    }

    /**
     * Removes every occurrence of the root from the parent path, then adds a trailing separator.
     * For R/DCIM/Camera/a.jpg this yields /DCIM/Camera/. A bare file name has no parent, and the
     * resulting exception is caught by lockFile.
     */
    private static String getRelativeParentDir(String sourcePath){
        return new File(sourcePath).getParent().replace(PathUtils.getRootPath(), "") + File.separator;
    }

    /**
     * 用于多媒体文件解锁时，
     * 去除安全文件夹根路径
     * @param path 源地址
     * @return 去除安全文件夹根路径后的父目录
     */
    private static String stripSafeRootPath(String path, int code) {
        // Removes the root plus the safe-folder segment. This leaves the original relative parent
        // that lockFile embedded in the path.
        String retStr = new File(path).getParent().replace(PathUtils.getRootPath()
                        + File.separator + ".se2ur1tyh1de", "")
                + File.separator;

        L.log("remove parent path: " + retStr);

        return retStr;
    }

    /**
     * 根据源地址返回文件显示类型
     * @param path 源地址
     * @return 文件类型的drawable
     */
    public static int getFileIconRes(String path) {
        // Audio is tested first, then apk, then archive. Images, videos and anything unmatched all
        // get the generic file icon.
        if (isAudioFile(path)) {
            return R.drawable.ic_download_audio;
        }
        if (isApkFile(path)) {
            return R.drawable.ic_download_application;
        }
        if (isArchiveFile(path)) {
            return R.drawable.ic_download_zip;
        }
        return R.drawable.ic_download_file;
    }

    /**
     * 上锁文件分类管理
     * 1:图片 2:视频 3:音频 4:其它 5:安装包 6:压缩包
     * @return 文件类型code
     */
    public static int getFileTypeCode(String filePath) {
        // The checks run in a fixed order and the first match wins, with 4 as the fallback. For
        // example, a.JPG gives 1 because the extension is lowercased, and notes.txt gives 4. Codes
        // 1 and 2 are the types later queried from LockFileDaoHelper for images and videos.
        if (isImageFile(filePath)) {
            return 1;
        }

        if (isVideoFile(filePath)) {
            return 2;
        }

        if (isAudioFile(filePath)) {
            return 3;
        }

        if (isApkFile(filePath)) {
            return 5;
        }

        if (isArchiveFile(filePath)) {
            return 6;
        }

        return 4;
    }

    /**
     * 确保上锁根文件夹存在
     * @return 安全文件夹路径
     */
    private static String ensureSafeFolder(final int code) {
        // Creates the safe root folder on demand and returns it with a trailing separator.
        String path = PathUtils.getRootPath() + File.separator + ".se2ur1tyh1de" + File.separator;
        File localRootFolder = new File(path);
        if (!localRootFolder.exists()) {
            localRootFolder.mkdirs();
        }
        return path;
    }

    public static void loadImages(Context context, final DataCallback<Media> callback) {
        // The query runs on an io thread and grouping happens on the main thread. Failures are
        // only passed to logImageLoadError, and callback is then never called.
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            MediaLoader.queryImages(context, subscriber);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                o -> MediaLoader.deliverImages(callback, (ArrayList<Media>) o),
                throwable -> logImageLoadError(throwable));
    }

    private static void queryImages(Context context, Subscriber subscriber) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        if (contentResolver != null) {
            // Rows come back sorted by DATE_ADDED ascending. The reverse after the loop makes the
            // list newest first.
            cursor = contentResolver.query(uri,  new String[]{MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.MIME_TYPE}, null, null, MediaStore.Images.Media.DATE_ADDED);
        }
        ArrayList<Media> imageList = new ArrayList<>();
        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                //查询数据
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                //下载未完成 跳过
                if ("downloading".equals(getFileExtension(path))) {
                    continue;
                }
                //图片文件不存在 跳过
                if (!fileExists(path)) {
                    continue;
                }

                // Images have no duration, so -1 is passed in its place.
                Media image = new Media(id, path, dateAdded, displayName, mimeType, fileSize, -1L);
                imageList.add(image);
            }
            } finally {
                // Closing in finally releases the cursor even if reading a column throws.
                cursor.close();
            }
        }
        Collections.reverse(imageList);
        subscriber.onNext(imageList);
    }

    private static void deliverImages(DataCallback callback, ArrayList imageList) {
        // Grouping keeps the newest-first order inside each folder. Folders appear in the order
        // their first item was seen.
        callback.onFoldersLoaded(groupMediaByFolder((ArrayList<Media>) imageList));
    }

    private static void logImageLoadError(Throwable throwable) {
        L.log(throwable.getMessage());
    }

    /**
     * 加载所有视频
     * @param context context
     * @param callback DataCallback<Media> callback
     */
    public static void loadVideos(final Context context, final DataCallback callback) {

        // Same pipeline as loadImages, but against the video table. Here each Media item also
        // carries its duration.
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            MediaLoader.queryVideos(context, subscriber);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                o -> MediaLoader.deliverVideos(callback, (ArrayList<Media>) o),
                throwable -> logVideoLoadError(throwable));
    }

    private static void queryVideos(Context context, Subscriber subscriber) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        if (contentResolver != null) {
            // The projection adds DURATION, which becomes the last constructor argument of Media.
            cursor = contentResolver.query(uri, new String[]{MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.MIME_TYPE,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DURATION}, null, null, MediaStore.Video.Media.DATE_ADDED);
        }
        ArrayList<Media> videoList = new ArrayList<>();
        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                //查询数据
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                //下载未完成 跳过
                if ("downloading".equals(getFileExtension(path))) {
                    continue;
                }
                //视频文件不存在 跳过
                if (!fileExists(path)) {
                    continue;
                }
                Media video = new Media(id, path, dateAdded, displayName, mimeType, fileSize, duration);
                videoList.add(video);
            }
            } finally {
                cursor.close();
            }
        }
        Collections.reverse(videoList);
        subscriber.onNext(videoList);
    }

    private static void deliverVideos(DataCallback callback, ArrayList videoList) {
        callback.onFoldersLoaded(groupMediaByFolder((ArrayList<Media>) videoList));
    }

    private static void logVideoLoadError(Throwable throwable) {
        L.log(throwable.getMessage());
    }

    /**
     * 获得已加密的图片
     * @param callback DataCallback<Media> callback
     */
    public void loadUnlockedImages(DataCallback<Media> callback) {
        // This is an instance method because the directory walk accumulates results in this
        // object's videoPathList or imagePathList fields.
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            MediaLoader.this.queryUnlockedImages(subscriber);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                o -> deliverUnlockedImages(callback, (ArrayList<Media>) o),
                throwable -> logUnlockedImageError(throwable));
    }

    /**
     * Collects image files from the safe folder, then drops any path recorded as deleted for type
     * 1. The membership test is a linear list search, so cost grows with files times records. The
     * reversal only flips the walk order, which listFiles does not sort.
     */
    private void queryUnlockedImages(Subscriber subscriber) {
        List<String> imagePaths = scanImagePaths();
        List<String> deletedPaths = new ArrayList<>();
        ArrayList<Media> imageList = new ArrayList<>();
        ArrayList<LockFile> deletedLockedFiles = new LockFileDaoHelper().queryDeletedFilesByType(1);

        for (LockFile lockFile : deletedLockedFiles) {
            deletedPaths.add(lockFile.getFilePath());
        }

        //过滤已解锁的图片地址
        for (String str : imagePaths) {
            if (!deletedPaths.contains(str)) {
                imageList.add(new Media(str));
            }
        }
        Collections.reverse(imageList);
        subscriber.onNext(imageList);
    }

    /**
     * The stored count is updated only for a non-empty list, so an empty result leaves the
     * previous value in place.
     */
    private static void deliverUnlockedImages(DataCallback callback, ArrayList imageList) {
        if (imageList != null && imageList.size() > 0) {
            SPHelper.getInstance().putInt("count_safe_imgs", imageList.size());
        }
        callback.onFoldersLoaded(groupMediaByFolder((ArrayList<Media>) imageList));
    }

    private static void logUnlockedImageError(Throwable throwable) {
        L.log(throwable.getMessage());
    }

    /**
     * 获得已加密的视频
     * @param callback DataCallback<Media> callback
     */
    public void loadUnlockedVideos(DataCallback<Media> callback) {
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            MediaLoader.this.queryUnlockedVideos(subscriber);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                o -> deliverUnlockedVideos(callback, (ArrayList<Media>) o),
                throwable -> logUnlockedVideoError(throwable));
    }

    /**
     * Same filtering as for images, but with the deleted records for type 2.
     */
    private void queryUnlockedVideos(Subscriber subscriber) {
        List<String> videoPaths = scanVideoPaths();
        List<String> deletedPaths = new ArrayList<>();
        ArrayList<Media> videoList = new ArrayList<>();
        ArrayList<LockFile> deletedRecord = new LockFileDaoHelper().queryDeletedFilesByType(2);
        for (LockFile lockedVideoFile : deletedRecord) {
            deletedPaths.add(lockedVideoFile.getFilePath());
        }
        //过滤已解锁的视频地址
        for (String str : videoPaths) {
            if (!deletedPaths.contains(str)) {
                videoList.add(new Media(str));
            }
        }
        Collections.reverse(videoList);
        subscriber.onNext(videoList);
    }

    /**
     * As for images, a count is only saved when at least one video was found.
     */
    private static void deliverUnlockedVideos(DataCallback callback, ArrayList videoList) {
        if (videoList != null && videoList.size() > 0) {
            SPHelper.getInstance().putInt("count_safe_videos", videoList.size());
        }
        callback.onFoldersLoaded(groupMediaByFolder((ArrayList<Media>) videoList));
    }

    private static void logUnlockedVideoError(Throwable throwable) {
        L.log(throwable.getMessage());
    }

    /**
     * 加载后台 已加密图片的数量
     */
    public void loadUnlockedImageCount(LoadCountCallback callback) {
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            MediaLoader.this.queryUnlockedImageCount(subscriber);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                o -> deliverUnlockedImageCount(callback, (Integer) o),
                throwable -> logUnlockedImageCountError(throwable));
    }

    /**
     * The count is files found minus deleted records, without matching their paths. For example,
     * 10 images and 3 type-1 records give 7.
     */
    private void queryUnlockedImageCount(Subscriber subscriber) {
        List<String> imagePaths = scanImagePaths();
        int deleted = new LockFileDaoHelper().countDeletedFilesByType(1);
        subscriber.onNext(Integer.valueOf(imagePaths.size()-deleted));
    }

    private static void deliverUnlockedImageCount(LoadCountCallback callback, Integer count) {
        callback.onSuccess(count);
    }

    private static void logUnlockedImageCountError(Throwable throwable) {
        L.log(throwable.getMessage());
    }

    /**
     * 加载后台 已加密视频的数量
     * @param callback LoadCountCallback callback
     */
    public void loadUnlockedVideoCount(LoadCountCallback callback) {
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            MediaLoader.this.queryUnlockedVideoCount(subscriber);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                o -> deliverUnlockedVideoCount(callback, (Integer) o),
                throwable -> logUnlockedVideoCountError(throwable));
    }

    /**
     * Computed like the image count: 8 videos and 2 type-2 records give 6.
     */
    private void queryUnlockedVideoCount(Subscriber subscriber) {
        List<String> videoPaths = scanVideoPaths();
        int deletedNum = new LockFileDaoHelper().countDeletedFilesByType(2);
        subscriber.onNext(Integer.valueOf(videoPaths.size()-deletedNum));
    }

    private static void deliverUnlockedVideoCount(LoadCountCallback callback, Integer count) {
        callback.onSuccess(count);
    }

    private static void logUnlockedVideoCountError(Throwable throwable) {
        L.log(throwable.getMessage());
    }

    /**
     * 扫描SD卡安全文件夹目录下图片文件
     * @return List<String> 图片列表
     */
    private List<String> scanImagePaths() {
        // collectImagePaths appends to the shared field, so it is cleared first; otherwise
        // repeated loads would list files twice. The field itself is returned, so the next scan
        // empties the list a caller may still hold.
        String path = PathUtils.getRootPath() + File.separator + ".se2ur1tyh1de";
        if (imagePathList != null) {
            imagePathList.clear();
        }
        return collectImagePaths(path);
    }

     /**
     * 检测安全文件夹是否存在非图片或视频的文件
     * @return boolean 是否存在
     */
    public static boolean hasNonMediaFiles() {
        // Walks the whole safe folder and stops at the first file that is neither an image nor a
        // video.
        String path = PathUtils.getRootPath() + File.separator + ".se2ur1tyh1de";
        return containsNonMediaFile(path);
    }

    /**
     * 扫描SD卡安全文件夹目录下视频文件
     * @return List<String> 视频列表
     */
    private List<String> scanVideoPaths() {
        // Clears videoPathList for the same reason as scanImagePaths, and also returns that field
        // itself.
        String path = PathUtils.getRootPath() + File.separator + ".se2ur1tyh1de";
        if (videoPathList != null) {
            videoPathList.clear();
        }
        return collectVideoPaths(path);
    }

        /**
     * 扫描SD卡安全文件夹目录下其它文件
     * @return List<String> 其它文件列表
     */
    public List<String> scanOtherPaths() {
        // Public and synchronous, so it runs on the caller's thread. Its result is the shared
        // otherPathList field.
        String path = PathUtils.getRootPath() + File.separator + ".se2ur1tyh1de";
        if (otherPathList != null) {
            otherPathList.clear();
        }
        return collectOtherPaths(path);
    }

    /**
     * 获得 下载文件夹地址
     */
    public static String getDownloadDir(){
        return PathUtils.getRootPath() + File.separator + "Download";
    }

    /**
     * @param targetPath 目录地址
     * @return List<String> 图片路径列表
     */
    public List<String> collectImagePaths(String targetPath) {
        // A depth-first walk that adds matching files to imagePathList and recurses into
        // subdirectories. A missing or unreadable directory gives a null or empty array and adds
        // nothing. Calling it directly without clearing appends to earlier results.
        File recursionFile = new File(targetPath);
        File[] files = recursionFile.listFiles();
        if (ObjectUtils.isNotEmpty(files)) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) {
                    String filePath = file.getPath();

                    if (isImageFile(filePath)) {
                        imagePathList.add(filePath);
                    }
                } else {
                    String recursionPath = file.getPath();
                    collectImagePaths(recursionPath);
                }
            }
        }

        return imagePathList;
    }

    /**
     * 判断目录地址下的文件夹是否有图片或视频以外的文件
     * @return 是否存在，默认 false
     */
    private static boolean containsNonMediaFile(String targetPath){
        // A true result from a subdirectory ends the loop at once and propagates up. An empty or
        // missing folder yields false.
        File recursionFile = new File(targetPath);
        File[] files = recursionFile.listFiles();
        boolean hasFile = false;
        if(ObjectUtils.isNotEmpty(files)){
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if(!file.isDirectory()){
                    String fileName = file.getName();
                    if(!isVideoFile(fileName) && !isImageFile(fileName)){
                        hasFile = true;
                        break;
                    }
                } else {
                    String recursionPath = file.getPath();
                    hasFile = containsNonMediaFile(recursionPath);
                    if(hasFile) {
                        break;
                    }
                }
            }
        }
        return hasFile;
    }

    /**
     * @param videoPath 目录地址
     * @return List<String> 视频路径列表
     */
    public List<String> collectVideoPaths(String videoPath) {
        // Works like collectImagePaths, but appends video files to videoPathList.
        File recursionFile = new File(videoPath);
        File[] files = recursionFile.listFiles();
        if (ObjectUtils.isNotEmpty(files)) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) {
                    String filePath = file.getPath();
                    if (isVideoFile(filePath)) {
                        videoPathList.add(filePath);
                    }
                } else {
                    String recursionPath = file.getPath();
                    collectVideoPaths(recursionPath);
                }
            }
        }

        return videoPathList;
    }

    /**
     * @param targetPath 目录地址
     * @return List<String> 其它文件路径列表
     */
    public List<String> collectOtherPaths(String targetPath) {
        // Collects every file that is neither image nor video, including audio, apk and files
        // without an extension.
        File recursionFile = new File(targetPath);
        File[] files = recursionFile.listFiles();
        if (ObjectUtils.isNotEmpty(files)) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (!isVideoFile(fileName) && !isImageFile(fileName)) {
                        otherPathList.add(file.getPath());
                    }
                } else {
                    String recursionPath = file.getPath();
                    collectOtherPaths(recursionPath);
                }
            }
        }

        return otherPathList;
    }

    public static boolean isImageFile(String filePath) {

        // Takes the text after the last dot, lowercased; for /a/b.JPG this is jpg. With no dot,
        // lastIndexOf returns -1, so the whole path is compared.
        String one = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();

        return one.equals("jpg") 
                || one.equals("png") 
                || one.equals("gif") 
                || one.equals("jpeg") 
                || one.equals("bmp");
    }

    public static boolean isVideoFile(String filePath) {

        // Uses the same extension rule as isImageFile. For /v/clip.MP4 the extension is mp4, which
        // matches.
        String one = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();

        return one.equals("mpeg") 
                || one.equals("mp4")
                || one.equals("mov") 
                || one.equals("3gp") 
                || one.equals("3g2") 
                || one.equals("mkv")
                || one.equals("webm") 
                || one.equals("ts") 
                || one.equals("avi");
    }

    public static boolean isAudioFile(String filePath) {
        boolean result = false;
        // The extracted suffix keeps its leading dot. It is compared case-insensitively against
        // SystemActionUtil.AUDIO_SUFFIXES, so only entries written with a dot can match. A path
        // without a dot is never audio.
        if (filePath.contains(".")) {
            int index = filePath.lastIndexOf(".");
            String tagString = filePath.substring(index);
            String[] suffixArray = SystemActionUtil.AUDIO_SUFFIXES;
            for (String suffix : suffixArray) {
                if (suffix.equalsIgnoreCase(tagString)) {
                    result = true;
                    break;
                }

            }
        }
        return result;
    }

    public static boolean isApkFile(String filePath) {
        if (filePath.contains(".")) {
            int index = filePath.lastIndexOf(".");
            // The suffix includes the dot, so both x.apk and x.APK match.
            String tagString = filePath.substring(index);

            if (".apk".equalsIgnoreCase(tagString)) {
                return true;
            }

        }
        return false;
    }


    public static boolean isArchiveFile(String filePath) {
        if (filePath.contains(".")) {
            int index = filePath.lastIndexOf(".");
            String tagString = filePath.substring(index);

            // Only the final suffix counts, so a.tar.gz gives .gz and is not an archive.
            if (".zip".equalsIgnoreCase(tagString) || ".rar".equalsIgnoreCase(tagString)) {
                return true;
            }

        }
        return false;
    }

    private static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Folders keep the order of first appearance and items keep list order. Directories with the
     * same name merge: /a/Camera/x.jpg and /b/Camera/y.jpg land in one Camera folder. Items whose
     * parent name is empty are dropped.
     */
    private static ArrayList<Folder<Media>> groupMediaByFolder(ArrayList<Media> array) {

        ArrayList<Folder<Media>> data = new ArrayList<>();

        if (array == null || array.isEmpty()) {
            return data;
        }
        Media media;
        for (int i = 0, size = array.size(); i < size; i++) {
            media = array.get(i);
            String folderName = getParentFolderName(media.getPath());
            if (hasText(folderName)) {
                findOrCreateFolder(folderName, data).add(media);
            }
        }

        return data;
    }

    public static String getFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            // Returns an empty string for null or empty input, when the character is absent, or
            // when it is the last character. This lets callers compare the result with equals
            // without a null check.
            int i = fileName.lastIndexOf(46);
            if (i > -1 && i < fileName.length() - 1) {
                return fileName.substring(i + 1);
            }
        }
        return "";
    }

    private static String getParentFolderName(String path) {
        if (hasText(path)) {
            // For /s/DCIM/a.jpg the split gives ["", "s", "DCIM", "a.jpg"], so the result is DCIM.
            // For /a.jpg it gives "", which groupMediaByFolder then skips.
            String[] pathArray = path.split(File.separator);
            if (pathArray.length >= 2) {
                return pathArray[pathArray.length - 2];
            }
        }
        return "";
    }

    /**
     * Looks up a folder by exact name with a linear search. When none exists, a new folder is
     * appended to data, so the caller's list grows as a side effect.
     */
    private static Folder<Media> findOrCreateFolder(String folderName, List<Folder<Media>> data) {

        Folder<Media> folder = null;
        if (!data.isEmpty()) {
            Folder f;
            for (int i = 0, size = data.size(); i < size; i++) {
                f = data.get(i);
                if (folderName.equals(f.getName())) {
                    folder = f;
                    break;
                }
            }
        }

        if (folder == null) {
            folder = new Folder<>(folderName);
            data.add(folder);
        }
        return folder;
    }

    public static boolean hasText(String string) {
        return string != null && string.length() > 0;
    }

    /**
     * Called on the main thread with the grouped folders. The list is empty when nothing was
     * found.
     */
    public interface DataCallback<T> {
        public void onFoldersLoaded(ArrayList<Folder<T>> pFolders);
    }

    /**
     * Receives the same list that was passed to unlockMediaList.
     */
    public interface OnMediaCallBack {
        public void onMediaLoaded(ArrayList<Media> mMediaArrayList);
    }

    /**
     * Receives files found minus deleted records, as computed by the count queries.
     */
    public interface LoadCountCallback {
        public void onSuccess(Integer ret);
    }
}
