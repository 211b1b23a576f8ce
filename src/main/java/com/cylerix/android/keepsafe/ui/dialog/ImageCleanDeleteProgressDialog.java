package com.cylerix.android.keepsafe.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylerix.android.keepsafe.constants.FileConstants;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes the chosen photos away one by one with a progress bar. Type 2 moves each into the recycle
 * bin (as "&lt;fileMode&gt;:&lt;encoded path&gt;", which the bin restores from); any other type
 * deletes for good.
 */
public class ImageCleanDeleteProgressDialog extends BaseDialog {
    public static final int TYPE_MOVE_TO_BIN = 2;

    public interface StatusCallBack {
        /** One file is gone; its size in bytes. */
        void onDeletedSize(long size);

        /** The run ended (done or cancelled): the paths that are gone. */
        void onDeletedPaths(ArrayList<String> paths);

        /** Every file was handled. */
        void onFinish();

        /** The user stopped the run. */
        void onCancel();
    }

    private final int type;
    private final int fileMode;
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> deletedPaths = new ArrayList<>();
    private final List<Object[]> removed = Collections.synchronizedList(new ArrayList<>());
    private StatusCallBack callBack;
    private Disposable disposable;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private boolean reported;

    /** For the framework when it restores fragments; such a dialog closes itself. */
    public ImageCleanDeleteProgressDialog() {
        this(-1, 0);
    }

    public ImageCleanDeleteProgressDialog(int type, int fileMode) {
        this.type = type;
        this.fileMode = fileMode;
    }

    public void setDeleteData(List<String> paths, StatusCallBack callBack) {
        this.paths.clear();
        if (paths != null) {
            this.paths.addAll(paths);
        }
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (type == -1) {
            // restored by the framework without its data and callbacks
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_image_clean_delete_progress;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void bindViews(View view) {
        progressBar = view.findViewById(R.id.progress);
        tvProgress = view.findViewById(R.id.tv_progress);
        progressBar.setMax(Math.max(1, paths.size()));
        showCount(0);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (disposable != null) {
                disposable.dispose();
            }
            synchronized (removed) {
                for (int i = deletedPaths.size(); i < removed.size(); i++) {
                    deletedPaths.add((String) removed.get(i)[0]);
                    if (callBack != null) {
                        callBack.onDeletedSize((Long) removed.get(i)[1]);
                    }
                }
            }
            if (callBack != null) {
                callBack.onCancel();
            }
            report();
            dismiss();
        });
    }

    @Override
    protected void initData() {
        disposable = Observable.fromIterable(new ArrayList<>(paths))
                .subscribeOn(Schedulers.io())
                .map(path -> {
                    long size = remove(path);
                    if (size >= 0) {
                        removed.add(new Object[]{path, size});
                    }
                    return new Object[]{path, size};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    long size = (Long) result[1];
                    if (size >= 0) {
                        deletedPaths.add((String) result[0]);
                        if (callBack != null) {
                            callBack.onDeletedSize(size);
                        }
                    }
                    showCount(deletedPaths.size());
                }, e -> {
                    report();
                    dismiss();
                }, () -> {
                    report();
                    if (callBack != null) {
                        callBack.onFinish();
                    }
                    BaseApp.postDelayed(this::dismissAllowingStateLoss, 300);
                });
    }

    private void report() {
        if (!reported && callBack != null) {
            reported = true;
            callBack.onDeletedPaths(new ArrayList<>(deletedPaths));
        }
    }

    private void showCount(int done) {
        progressBar.setProgress(done);
        tvProgress.setText(done + "/" + paths.size());
    }

    /** Moves the file to the bin or deletes it; its size, or -1 when it could not be removed. */
    private long remove(String path) {
        File file = new File(path);
        long size = file.length();
        if (!file.exists()) {
            return -1;
        }
        if (type == TYPE_MOVE_TO_BIN) {
            File target = new File(FileConstants.getRecycleBinPath(), fileMode + ":" + CleanUtils.encodeName(file.getAbsolutePath()));
            if (!FileUtils.copyFile(file, target)) {
                return -1;
            }
        }
        return file.delete() ? size : -1;
    }

    @Override
    public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        return false;
    }
}
