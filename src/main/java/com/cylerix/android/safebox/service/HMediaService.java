/*
 * Started service that locks a batch of media off the main thread and reports progress over RxBus.
 * onStartCommand reads lock, unlock and delete lists from the intent and picks one action, but
 * only the lock action runs work. lockMediaList handles items one by one on an io thread, checking
 * the cancelled and paused flags that InterruptCommand and WaitCommand set. Each posted
 * UpdateCountCommand comes back to onUpdateCount, which stops the service once the count equals
 * totalCount. Liveness, completion and the done count are written to SPHelper for other code to
 * read.
 */
package com.cylerix.android.safebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.command.UpdateCountCommand;
import com.cylerix.android.safebox.command.UpdateMediaCommand;
import com.cylerix.android.safebox.command.WaitCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.notification.MergeForegroundNotificationHelper;
import com.cylerix.android.safebox.utils.FileUtils;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.SpUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.utils.ApkUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public class HMediaService extends Service {

    private MediaLoader mediaLoader;
    private LockFileDaoHelper lockFileDaoHelper;
    /**
     * Filled from intent extras in onStartCommand; only lockMedias is processed, while the other
     * two only set totalCount and mActionType.
     */
    private ArrayList<Media> lockMedias;
    private ArrayList<Media> unlockMedias;
    private ArrayList<Media> deleteMedias;

    /**
     * MediaLoader type code of the first lock item, applied to the whole batch; 1 and 2 pick which
     * count is refreshed and skip the database insert.
     */
    private int loadType;

    /**
     * Set to 0, 1 or 2 for the lock, unlock and delete extras; keeps its previous value when all
     * three lists are empty.
     */
    private int mActionType = 0;

    /**
     * Reset when a lock batch starts, then incremented per item. onDestroy stores it under
     * sp_media_done_count.
     */
    private int completedCount = 0;// 已完成个数
    /**
     * Compared with each posted count; reaching it stops the service.
     */
    private int totalCount = 0;// 总个数
    /**
     * Atomic because the bus handlers and onDestroy write the flags while the io thread reads them
     * in the lock loop.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);
    private final CompositeDisposable busDisposables = new CompositeDisposable();

    public void setCancelled(boolean cancelled) {
        this.cancelled.set(cancelled);
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    @Override
    public void onCreate() {
        // On O and later the service goes foreground before the rest of setup; onStartCommand and
        // onUpdateCount repeat this with a fresh helper under the same id 10010.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        super.onCreate();
        L.log("media service onCreate");
        mediaLoader = new MediaLoader();
        lockFileDaoHelper = new LockFileDaoHelper();

        // Stays true until onDestroy sets it false.
        SPHelper.getInstance().putBoolean("sp_media_service_alive", true);
        registerInterruptListener();
        registerWaitListener();
        registerUpdateCountListener();
    }

    private void registerInterruptListener() {
        busDisposables.add(RxBus.getInstance().toObservable(InterruptCommand.class)
                .subscribe(interruptCommand -> onInterrupt(interruptCommand),
                        throwable -> ignoreUpdateError(throwable)));
    }

    private void registerWaitListener() {
        busDisposables.add(RxBus.getInstance().toObservable(WaitCommand.class)
                .subscribe(waitCommand -> onWait(waitCommand),
                        throwable -> ignoreWaitError(throwable)));
    }

    private void registerUpdateCountListener() {
        // Results are delivered on the main thread, so the notification updates and stopSelf run
        // there.
        busDisposables.add(RxBus.getInstance().toObservable(UpdateCountCommand.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateCountCommand -> onUpdateCount(updateCountCommand),
                        throwable -> ignoreInterruptError(throwable)));
    }


    private void onInterrupt(InterruptCommand interruptCommand) throws Exception {
        this.setCancelled(true);
    }

    private void onWait(WaitCommand waitCommand) throws Exception {
        // waiting true pauses the lock loop; false lets it go on.
        if (waitCommand.waiting) {
            this.setPaused(true);
        } else {
            this.setPaused(false);
        }
        L.log("media service pause" + paused.get());
    }

    private void onUpdateCount(UpdateCountCommand updateCountCommand) throws Exception {
        startForegroundNotification();
        // For a batch of 3, the loop posts 0, 1 and 2, then onNext posts 3, which equals
        // totalCount and stops the service; a batch cancelled before its last item posts a smaller
        // final count and is not stopped here.
        if(updateCountCommand.count == totalCount) {
            this.stopSelf();
        }
    }

    private void startForegroundNotification() {
        L.log("onStartCommand startForegroundNotification");
        MergeForegroundNotificationHelper mfnh = new MergeForegroundNotificationHelper(this);
        mfnh.startForeground(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives nothing to process, so the service stops itself at once.
        if (intent == null){
            this.stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        lockMedias = intent.getParcelableArrayListExtra("select_lock_media");
        unlockMedias = intent.getParcelableArrayListExtra("select_unlock_media");
        deleteMedias = intent.getParcelableArrayListExtra("select_delete_media");
        // The lock list wins over the others; the unlock or delete lists are only looked at when
        // it is empty or missing.
        if (ObjectUtils.isNotEmpty(lockMedias)) {
            mActionType = 0;
            // Resetting completedCount and cancelled keeps a finished or interrupted earlier batch
            // from ending this one early.
            completedCount = 0;
            this.setCancelled(false);
            if (ObjectUtils.isNotEmpty(lockMedias)) {
                totalCount = lockMedias.size();
                Media mediaFile = lockMedias.get(0);
                if (mediaFile != null){
                    // If the first item is null, loadType keeps the value from an earlier batch.
                    loadType = MediaLoader.getFileTypeCode(mediaFile.getPath());
                }
            }
        } else if (ObjectUtils.isNotEmpty(unlockMedias)) {
            // These branches leave completedCount and cancelled untouched, and startActionTask
            // does nothing for them.
            totalCount = unlockMedias.size();
            mActionType = 1;
        } else if (ObjectUtils.isNotEmpty(deleteMedias)) {
            totalCount = deleteMedias.size();
            mActionType = 2;
        }
        L.log("media service onStartCommand mActionType = " + mActionType);
        if(Build.VERSION.SDK_INT >= 26) {
            startForegroundNotification();
        }

        startActionTask();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startActionTask() {

        switch (mActionType){
            case 0: // 锁定
                // Uses RxJava 1 schedulers: the loop runs on io and its single result arrives on
                // the main thread.
                Observable.create((Observable.OnSubscribe<Integer>) (subscriber) -> {
                    lockMediaList(subscriber);
                })
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onError(Throwable e) {
                                L.log(e.toString());
                            }

                            @Override
                            public void onNext(Integer result) {
                                // Posts the final count, which can stop the service through
                                // onUpdateCount, then refreshes the stored image or video count.
                                UpdateCountCommand updateCountCommand = new UpdateCountCommand();
                                updateCountCommand.count = result;
                                RxBus.getInstance().post(updateCountCommand);
                                L.log("media service on next");
                                switch (loadType) {
                                    case 1: // 图片
                                        countImages();
                                        break;
                                    case 2: // 视频
                                        countVideos();
                                        break;
                                    default:
                                        break;
                                }
                                // Set false again in onDestroy.
                                SPHelper.getInstance().putBoolean("handler_media_completed", true);
                                RxBus.getInstance().post(new UpdateMediaCommand());
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });

                break;
            default:
                break;
        }
    }

    private void lockMediaList(Subscriber subscriber) {
        // The whole batch is saved under sp_lock_medias before any item is handled.
        SpUtil.getInstance().saveMediaList("sp_lock_medias", lockMedias);
        for (Media mediaFile : lockMedias) {
            UpdateCountCommand updateCountCommand = new UpdateCountCommand();
            // Posted before the item is handled, so the first post is 0 and the last in-loop post
            // is one less than the batch size.
            updateCountCommand.count = completedCount;
            RxBus.getInstance().post(updateCountCommand);

            String newFilePath = MediaLoader.lockFile(mediaFile.getPath(), mediaFile.getMimeType(), getApplicationContext());
            // A database row is written only when the batch type is neither 1 nor 2; it keeps the
            // original path in fileName, that path's file name in thumbPath, the path returned by
            // lockFile in filePath, and a size of 0.
            if (1 != loadType && 2 != loadType) {
                // Save to database
                LockFile lockFile = new LockFile();
                lockFile.setThumbPath(FileUtils.getFileName(mediaFile.getPath()));
                lockFile.setFileName(mediaFile.getPath());
                lockFile.setFilePath(newFilePath);
                lockFile.setLockTime(System.currentTimeMillis());
                lockFile.setFolderType(loadType);
                lockFile.setSize(0L);
                lockFileDaoHelper.insertOrReplace(lockFile);
            }
            completedCount += 1;

            try {
                // Every item adds at least 500 ms, so ten items take no less than five seconds.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 暂停
            while (paused.get()) {

            }

            // 中断
            if (cancelled.get()) {
                // Cancellation is checked only after the current item is done and any pause has
                // ended, and completedCount already includes that item; cancelling during item 2
                // of 5 ends with a count of 2.
                break;
            }
        }
        subscriber.onNext(completedCount);
    }

    private void countImages(){
        mediaLoader.loadUnlockedImageCount(count -> saveImageCount(count));
    }

    /**
     * Writes the properties file only when the stored string differs from the new count; for
     * example, a stored "5" and a new count of 5 skip the save.
     */
    private static void saveImageCount(Integer count){
        SPHelper.getInstance().putInt("count_safe_imgs", count.intValue());
        PropertiesModel model = ApkUtil.getProperties();
        if (!String.valueOf(count).equals(model.DATA_IMG_LOCKNUM)){
            model.DATA_IMG_LOCKNUM = String.valueOf(count);
            ApkUtil.saveProperties(model);
        }
    }

    /**
     * Same as countImages but for videos, under count_safe_videos and DATA_VIDEO_LOCKNUM.
     */
    private void countVideos(){
        mediaLoader.loadUnlockedVideoCount(new MediaLoader.LoadCountCallback() {
            @Override
            public void onSuccess(Integer count) {
                SPHelper.getInstance().putInt("count_safe_videos", count.intValue());
                PropertiesModel model = ApkUtil.getProperties();
                if (!String.valueOf(count).equals(model.DATA_VIDEO_LOCKNUM)){
                    model.DATA_VIDEO_LOCKNUM = String.valueOf(count);
                    ApkUtil.saveProperties(model);
                }
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // Setting cancelled and clearing paused lets a running loop leave any pause and stop after
        // its current item.
        this.setCancelled(true);
        this.setPaused(false);
        SPHelper.getInstance().putBoolean("handler_media_completed", false);
        SPHelper.getInstance().putBoolean("sp_media_service_alive", false);
        // Keeps the number of items handled in the last lock batch for later reads.
        SPHelper.getInstance().putInt("sp_media_done_count", completedCount);
        busDisposables.dispose();
        // Removes the notification posted below O; from O on, it goes away with the service.
        new MergeForegroundNotificationHelper(this).cancelPostedNotification();
        super.onDestroy();
        L.log("media service destroy");
    }

    /**
     * These handlers are empty, so errors on the bus streams are dropped without logging.
     */
    private static void ignoreInterruptError(Throwable throwable) throws Exception {
    }

    private static void ignoreWaitError(Throwable throwable) throws Exception {
    }

    private static void ignoreUpdateError(Throwable throwable) throws Exception {
    }
}
