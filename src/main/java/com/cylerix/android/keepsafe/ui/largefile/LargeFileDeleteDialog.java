/*
 * Deletes a list of files, one every 500 ms, while showing a count and a progress bar, then
 * reports the deleted paths to a callback. setPaths and setCallBack must be called before the
 * views are set up, because initViews reads the list and starts deleting at once. Each successful
 * delete is recorded and the count and progress are refreshed. When every path has been handled,
 * the callback gets true with the deleted paths and the dialog closes 800 ms later. Cancel clears
 * the running flag, reports onCancel and dismisses after 500 ms.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.widget.AppSpecialDeleteProgressView;
import com.skyunion.android.base.BaseApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**************************************************************************
 *
 * 大文件删除中对话框
 *
 **************************************************************************/

public class LargeFileDeleteDialog extends BaseDialog {

    @BindView(com.cylerix.android.safebox.R.id.progress)
    AppSpecialDeleteProgressView progressBar;
    @BindView(com.cylerix.android.keepsafe.R.id.delete_num)
    TextView tvDeleteNum;
    @BindView(com.cylerix.android.keepsafe.R.id.total_num)
    TextView tvTotalNum;
    @BindView(com.cylerix.android.keepsafe.R.id.desc)
    TextView tvDesc;
    @BindView(com.android.skyunion.bonus.R.id.btn_cancel)
    TextView tvCancel;

    /**
     * Subscription of the delete stream. deleteFile disposes it once running turns false.
     */
    private Disposable disposable;
    private List<String> paths;
    /**
     * Checked before each deletion and cleared only by cancel.
     */
    private boolean running = true;
    private CompleteCallBack callBack;
    private int deletedCount = 0;
    private int totalCount = 0;

    /**
     * Holds only paths whose File.delete returned true, so it can be shorter than paths.
     */
    private List<String> deletedPaths = new ArrayList<>();
    /**
     * Runs the delayed dismiss after completion. onDismiss cancels it.
     */
    private Timer timer;


    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.dialog_app_special_file_delete;
    }

    @Override
    protected void bindViews(View view) {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setCallBack(CompleteCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    @OnClick(R.id.btn_cancel)
    void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            // No further files are deleted after this. The stream is only disposed when the next
            // path arrives, and no onResult follows.
            stopDeleting();
            if (callBack != null) {
                callBack.onCancel();
            }
            // Dismissal waits 500 ms after the cancel callback.
            BaseApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();

                }
            }, 500);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (timer != null) {
            timer.cancel();
        }

    }

    @Override
    protected void initViews() {
        tvDeleteNum.setText("0");
        // A null list shows 0/0, and startDeleting returns at once, so the dialog stays open until
        // cancel.
        totalCount = paths != null ? paths.size() : 0;
        tvTotalNum.setText("/" + totalCount);
        tvCancel.setText(getString(R.string.WhatsAppCleaning_CancelDelete));
        startDeleting();
        tvDesc.setText(getString(R.string.Largefile_deleting));
    }

    private void notifyDismiss() {
        tvDeleteNum.setText(String.valueOf(deletedCount));
        // The counts are passed to CleanUnitUtil.getPercent, and the result is drawn on the
        // progress view.
        float percent = (float) CleanUnitUtil.getPercent(deletedCount, totalCount);
        progressBar.setProgressNum(percent);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key event unhandled by this dialog.
        return false;
    }

    private void startDeleting() {
        if (paths == null) {
            return;
        }
        running = true;
        // 每500ms删除一个文件
        disposable = Observable.zip(
                Observable.fromIterable(paths).observeOn(AndroidSchedulers.mainThread()),
                Observable.interval(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()),
                (s, aLong) -> passThroughPath(s, aLong))
                .doOnNext((Consumer<String>) s -> deleteFile(s))
                .doOnComplete(() -> onDeleteCompleted())
                .doOnError(throwable -> onDeleteTerminated())
                .compose(bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) s -> ignorePath(s));
    }

    /**
     * A failed delete leaves the counters and the list unchanged.
     */
    private void deleteFile(String s) throws Exception {
        if (running) {
            File file = new File(s);
            boolean delete = file.delete();
            if (delete) {
                deletedPaths.add(s);
                deletedCount++;
                notifyDismiss();
            }
        } else {
            // Disposing here ends the stream without completion, so onDeleteCompleted does not
            // run.
            disposable.dispose();
        }
    }

    private void onDeleteCompleted() throws Exception {
        if (timer == null) {
            timer = new Timer();
        } else {
            timer.cancel();
        }
        // Dismisses 800 ms later on the Timer's own thread; the callback below runs right away,
        // before that.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
            }
        }, 800);
        if (callBack != null) {
            // Passes the deletedPaths list that the dialog itself keeps.
            callBack.onResult(true, deletedPaths);
        }
    }

    private void onDeleteTerminated() throws Exception {
        if (callBack != null) {
            callBack.onResult(false, deletedPaths);
        }
    }


    private void stopDeleting() {
        running = false;
    }

    /**
     * Drops the interval tick and keeps only the path.
     */
    private static String passThroughPath(String s, Long aLong) throws Exception {
        return s;
    }

    /**
     * Nothing happens at the subscriber; all the work is done in the doOn steps.
     */
    private static void ignorePath(String s) throws Exception {

    }


    /**
     * 删除完成的回调
     */
    public interface CompleteCallBack {

        void onResult(boolean isCompleted, List<String> deletedPaths);

        void onCancel();
    }
}
