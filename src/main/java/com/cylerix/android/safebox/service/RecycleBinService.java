/*
 * Deletes a list of locked files passed in a work intent, one file at a time, posting progress and
 * a completion command over RxBus. onHandleWork reads the list and file type and then calls
 * runDeleteTask. With no subscribeOn, deleteInBackground runs on the thread that calls
 * onHandleWork, and only its result moves to the main thread. Pause and interrupt commands from
 * the bus set two atomic flags that the delete loop reads after each file.
 */
package com.cylerix.android.safebox.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.BaseJobIntentService;

import com.cylerix.android.safebox.command.InterruptRecycleCommand;
import com.cylerix.android.safebox.command.RecycleCompleteCommand;
import com.cylerix.android.safebox.command.UpdateRecycleCountCommand;
import com.cylerix.android.safebox.command.WaitRecycleCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.SpUtil;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.utils.ApkUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RecycleBinService extends BaseJobIntentService {

    private LockFileDaoHelper lockFileDaoHelper;
    private ArrayList<LockFile> deleteFiles;
    private MediaLoader mediaLoader;
    /**
     * Read from the "sp_file_type" extra, defaulting to -1 when the extra is missing. Only codes 1
     * and 2 trigger a recount.
     */
    private int fileType;

    private AtomicBoolean interrupted = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);
    private final CompositeDisposable busDisposables = new CompositeDisposable();

    public void setInterrupted(boolean interrupted ) {
        this.interrupted.set(interrupted);
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }


    private void runDeleteTask() {
        // Because there is no subscribeOn, the delete loop runs on the subscribing thread, and
        // only onNext moves to the main thread.
        Observable.create((Observable.OnSubscribe<Integer>) subscriber -> deleteInBackground(subscriber)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {
                L.log("RecycleBinService onCompleted ");
            }

            @Override
            public void onError(Throwable e) {
                L.log("RecycleBinService onError >>> " + e.toString());
            }

            @Override
            public void onNext(Integer count) {
                SPHelper.getInstance().putBoolean("handler_recycle_bin_completed", true);
                // No completion command is posted when the run was interrupted. Because onDestroy
                // also sets the flag, a service destroyed before onNext arrives posts nothing.
                if (!interrupted.get()) {
                    RxBus.getInstance().post(new RecycleCompleteCommand());

                }
                L.log("RecycleBinService onNext ");
                switch (fileType) {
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

    /**
     * For each file, the count is posted first, so listeners see 0 through n-1. The media file and
     * its database row are then deleted without checking the result, and the file is recorded as
     * removed.
     */
    private void deleteInBackground(Subscriber subscriber) {
        ArrayList<LockFile> needRemovedFiles = new ArrayList<>();
        int count = 0;
        for (LockFile file : deleteFiles) {
            RxBus.getInstance().post(new UpdateRecycleCountCommand(count));
            MediaLoader.deleteMediaFile(file.getFilePath(), getApplicationContext());
            lockFileDaoHelper.deleteFile(file);
            needRemovedFiles.add(file);
            count++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The loop stays here while paused and resumes when handleWait or onDestroy clears the
            // flag.
            while (paused.get()) {
            }
            // The flag is checked after the current file, so that file is always fully removed.
            if (interrupted.get()) break;
        }
        // Saved after the loop, so the list holds only the files that were processed. For example,
        // an interrupt after 2 of 5 files saves 2 entries.
        SpUtil.getInstance().saveLockFileList("sp_delete_medias", needRemovedFiles);
        subscriber.onNext(count);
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
        // Setting interrupted first and then clearing paused lets a paused loop leave its wait and
        // stop at the interrupt check.
        setInterrupted(true);
        setPaused(false);
        SPHelper.getInstance().putBoolean("handler_recycle_bin_completed", false);
        boolean alive = false;
        SPHelper.getInstance().putBoolean("sp_recycle_bin_service_alive", alive);
        // dispose also makes the container reject later additions. This is fine here because
        // onCreate adds subscriptions only once per instance.
        busDisposables.dispose();
        super.onDestroy();
        L.log("media service destroy");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaLoader = new MediaLoader();
        lockFileDaoHelper = new LockFileDaoHelper();
        SPHelper.getInstance().putBoolean("sp_recycle_bin_service_alive", true);
        busDisposables.add(RxBus.getInstance().toObservable(InterruptRecycleCommand.class).subscribe(command -> handleInterrupt(command)));
        // Each subscription lives from onCreate to onDestroy, so pause and interrupt commands
        // reach every work item this instance handles.
        busDisposables.add(RxBus.getInstance().toObservable(WaitRecycleCommand.class).subscribe(command -> handleWait(command), throwable -> ignoreWaitError(throwable)));
    }

    private void handleInterrupt(InterruptRecycleCommand command) throws Exception {
        setInterrupted(true);
    }


    private static void ignoreWaitError(Throwable throwable) throws Exception {

    }

    /**
     * A pause takes effect at the wait after the current file.
     */
    private void handleWait(WaitRecycleCommand command) throws Exception {
        boolean waiting = command.waiting;
        if (waiting) {
            setPaused(true);
        } else {
            setPaused(false);
        }
        L.log("RecycleBinService pause" + paused.get());
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) {
            stopSelf();
        }
        // The flags are reset for each work item so that an earlier interrupt does not end this
        // run. The completion flag is also cleared until onNext sets it again.
        setInterrupted(false);
        deleteFiles = intent.getParcelableArrayListExtra("select_delete_media");
        fileType = intent.getIntExtra("sp_file_type", -1);
        SPHelper.getInstance().putBoolean("handler_recycle_bin_completed", false);
        runDeleteTask();
    }

}
