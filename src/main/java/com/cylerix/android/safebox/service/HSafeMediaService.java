/*
 * Restores a list of locked media items received in a start intent, one item at a time on an I/O
 * thread, and reports progress over RxBus. onCreate subscribes to interrupt, wait and count-update
 * commands. onStartCommand reads the list, takes the media type from the first item and calls
 * startUnlockTask, whose worker runUnlock walks the items. Two atomic flags are shared between the
 * bus handlers and that worker: paused holds the loop after each item, and interrupted ends it.
 * The final count is handled on the main thread, which posts it, sets a preference flag and
 * refreshes the stored image or video count.
 */
package com.cylerix.android.safebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.cylerix.android.safebox.command.InterruptSafeCommand;
import com.cylerix.android.safebox.command.UpdateSafeCountCommand;
import com.cylerix.android.safebox.command.UpdateSafeEditCommand;
import com.cylerix.android.safebox.command.WaitSafeCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.notification.MergeForegroundNotificationHelper;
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

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public class HSafeMediaService extends Service {

    private MediaLoader mediaLoader;
    private ArrayList<Media> unlockMedias;
    /**
     * Items handled in the current run. It is reset in onStartCommand and raised after every item,
     * whether or not the item was restored.
     */
    private int unlockedCount = 0;

    /**
     * Size of the list from the latest start intent, which handleUpdateCount compares against. It
     * keeps its previous value when the intent carries no items.
     */
    private int totalCount = 0;
    /**
     * Type code taken from the first item. Codes 1 and 2 take the media restore path and trigger
     * an image or video recount; any other code takes the file path.
     */
    private int mediaType;

    private LockFileDaoHelper lockFileDaoHelper;

    private final CompositeDisposable busDisposables = new CompositeDisposable();

    /**
     * These flags are atomic because bus callbacks and onDestroy write them while the worker loop
     * on an I/O thread reads them.
     */
    private AtomicBoolean interrupted = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);

    public void setInterrupted(boolean interrupted ) {
        this.interrupted.set(interrupted);
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    /**
     * Passing these as the error consumers means a failing bus stream ends silently instead of
     * reaching RxJava's global error handler.
     */
    private static void ignoreInterruptError(Throwable throwable) throws Exception {

    }

    private static void ignoreWaitError(Throwable throwable) throws Exception {

    }

    private static void ignoreUpdateError(Throwable throwable) throws Exception {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startForegroundNotification() {
        L.log("onStartCommand startForegroundNotification");
        MergeForegroundNotificationHelper helper = new MergeForegroundNotificationHelper(this);
        helper.startForeground(this);
    }


    @Override
    public void onCreate() {
        // From API 26, a service launched with startForegroundService must call startForeground
        // promptly, so this happens before any other setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        super.onCreate();
        L.log( "media service onCreate");
        mediaLoader = new MediaLoader();
        lockFileDaoHelper = new LockFileDaoHelper();
        boolean alive = true;
        // Marks the service as running in preferences. onDestroy writes false to the same key.
        SPHelper.getInstance().putBoolean("sp_safe_media_service_alive", alive);

        busDisposables.add(RxBus.getInstance().toObservable(InterruptSafeCommand.class).subscribe(command -> handleInterrupt(command), throwable -> ignoreInterruptError(throwable)));

        busDisposables.add(RxBus.getInstance().toObservable(WaitSafeCommand.class).subscribe(command -> handleWait(command), throwable -> ignoreWaitError(throwable)));
        // Count updates are observed on the main thread, so handleUpdateCount and stopSelf run
        // there. This service posts UpdateSafeCountCommand itself, so it also receives its own
        // progress posts.
        busDisposables.add(RxBus.getInstance().toObservable(UpdateSafeCountCommand.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(command -> handleUpdateCount(command), throwable -> ignoreUpdateError(throwable)));

    }

    /**
     * Only the flag is set. The worker reads it after the current item, its sleep and any pause,
     * so the item in progress always finishes.
     */
    private void handleInterrupt(InterruptSafeCommand command) throws Exception {
        setInterrupted(true);
    }

    /**
     * A pause takes effect after the current item, when the loop reaches its wait on this flag.
     */
    private void handleWait(WaitSafeCommand command) throws Exception {
        boolean waiting = command.waiting;
        if (waiting) {
            setPaused(true);
        } else {
            setPaused(false);
        }
        L.log( "media service pause" + paused.get());
    }

    /**
     * Every received count refreshes the foreground notification, and the service stops when a
     * count equals totalCount. For example, with 3 items the worker posts 0, 1 and 2 before each
     * item, and the final onNext posts 3, so only that last post stops it. An interrupted run
     * posts a smaller final count and does not stop here.
     */
    private void handleUpdateCount(UpdateSafeCountCommand command) throws Exception {

        startForegroundNotification();
        int count = command.count;
        if (count == totalCount) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no list to process, so the service stops.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // Resets the per-run state before the new list is read.
        setInterrupted(false);
        unlockedCount = 0;
        unlockMedias = intent.getParcelableArrayListExtra("select_unlock_media");
        // All items are handled with the type of the first one. If the list is empty or its first
        // entry is null, mediaType keeps its previous value.
        if (ObjectUtils.isNotEmpty(unlockMedias)  && unlockMedias.size() > 0) {
            totalCount = unlockMedias.size();

            Media mediaZero = unlockMedias.get(0);
            if (mediaZero != null) {
                mediaType = MediaLoader.getFileTypeCode(mediaZero.getPath());
                L.log("UNLOCK mMediaType  1 " + MediaLoader.getFileTypeCode(mediaZero.getPath()));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        startUnlockTask();
        L.log( "media service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    private void startUnlockTask() {
        // runUnlock runs on the RxJava 1 I/O scheduler and its single result is delivered on the
        // main thread. Errors are only logged.
        Observable.create((Observable.OnSubscribe<Integer>) subscriber -> runUnlock(subscriber)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                L.log(e.toString());
            }
            @Override
            public void onNext(Integer count) {
                UpdateSafeCountCommand command = new UpdateSafeCountCommand();
                command.count = count;
                RxBus.getInstance().post(command);
                L.log( "media service unlock on next");
                SPHelper.getInstance().putBoolean("handler_safe_media_completed", true);
                RxBus.getInstance().post(new UpdateSafeEditCommand());
                switch (mediaType) {
                    case 1:
                        updateImageLockCount();
                        break;
                    case 2:
                        updateVideoLockCount();
                        break;
                    default:
                        break;
                }
            }
        });
    }



    private void runUnlock( Subscriber subscriber) {
        // The whole list is saved under "sp_unlock_medias" before any item is touched, so it
        // records every selected item, not only those processed.
        SpUtil.getInstance().saveMediaList("sp_unlock_medias",unlockMedias);
        for (Media media : unlockMedias) {
            UpdateSafeCountCommand commandBefore = new UpdateSafeCountCommand();
            // The count is posted before each item, so listeners see 0 through n-1 while the work
            // runs.
            commandBefore.count = unlockedCount;
            RxBus.getInstance().post(commandBefore);
            switch (mediaType) {
                case 1:
                case 2:
                    L.log("UNLOCK type >>> media " + mediaType);
                    // The result of unlockMediaItem is not checked, so the count rises for every
                    // item.
                    MediaLoader.unlockMediaItem(media.getPath(), media.getMimeType(), getApplicationContext());
                    break;
                default:
                    L.log("UNLOCK type >>> file " + mediaType);
                    String tag = media.getTag();
                    // An item with an empty tag gets a target path built from its own path.
                    if (ObjectUtils.isEmpty(tag)) {
                        tag = MediaLoader.buildSafePath(media.getPath());
                    }
                    boolean unlockResult = MediaLoader.unlockFile(media.getPath(), tag, media.getMimeType(), getApplicationContext());
                    if (!unlockResult) {
                        // If the tagged target fails, the file goes to the default unlock
                        // directory under its own name, for example "<dir>/a.jpg". The database
                        // row is deleted only when one of the attempts succeeds.
                        String path = MediaLoader.getDownloadDir() + File.separator + new File(media.getPath()).getName();
                        unlockResult = MediaLoader.unlockFile(media.getPath(), path, media.getMimeType(), getApplicationContext());
                    }
                    if (unlockResult) {
                        lockFileDaoHelper.deleteByPath(media.getPath());
                    }
                    break;
            }

            // The count rises whether or not the unlock succeeded.
            unlockedCount++;
            try {
                // A fixed 500 ms delay follows each item, so 10 items take at least 5 seconds.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (paused.get()) {
                // busy-wait while paused
            }
            // Interruption is checked only after an item. For example, an interrupt during the
            // second of 5 items ends the run with a count of 2.
            if (interrupted.get()) break;
        }
        // Only onNext is emitted, so the observer's onCompleted is never reached.
        subscriber.onNext(unlockedCount);
    }

    private void updateImageLockCount() {
        // The count is loaded through a callback. The properties are saved only when the new value
        // differs from the stored string.
        mediaLoader.loadUnlockedImageCount(new MediaLoader.LoadCountCallback() {
            @Override
            public void onSuccess(Integer count) {
                PropertiesModel model = ApkUtil.getProperties();
                if (!String.valueOf(count).equals(model.DATA_IMG_LOCKNUM)) {
                    model.DATA_IMG_LOCKNUM = String.valueOf(count);
                    ApkUtil.saveProperties(model);
                }
            }
        });
    }

    private void updateVideoLockCount() {
        mediaLoader.loadUnlockedVideoCount(new MediaLoader.LoadCountCallback() {
            @Override
            public void onSuccess(Integer count) {
                PropertiesModel model = ApkUtil.getProperties();
                if (!String.valueOf(count).equals(model.DATA_VIDEO_LOCKNUM)) {
                    model.DATA_VIDEO_LOCKNUM = String.valueOf(count);
                    ApkUtil.saveProperties(model);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // interrupted is set before paused is cleared, so a loop that leaves its pause wait stops
        // at the interrupt check.
        setInterrupted(true);
        setPaused(false);
        // Clearing disposes every bus subscription, so commands no longer reach this instance.
        busDisposables.clear();

        SPHelper.getInstance().putBoolean("handler_safe_media_completed", false);
        boolean alive = false;
        SPHelper.getInstance().putBoolean("sp_safe_media_service_alive", alive);

        // Removes the foreground notification posted in onCreate and onStartCommand.
        new MergeForegroundNotificationHelper(this).cancelPostedNotification();
        super.onDestroy();
        L.log( "media service destroy");

    }

}
