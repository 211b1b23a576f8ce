/*
 * Shows the vault's file screen. It has three tappable rows (audio, other files, apps) whose
 * subtitles come from counts in LockFileDaoHelper, a floating button that opens the system file
 * picker, and a progress panel for a lock in progress. A picked file's path goes from
 * onActivityResult into LockConfirmDialog, and the fileType set there is read later by the confirm
 * callback and the interrupt dialog. refreshFileItems runs on each resume, after an
 * UpdateMediaCommand arrives on RxBus, and after the one-time background scan that checkFirstLoad
 * may start on first open; each refresh also pushes the pending count out through updateLockNum.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.UpdateMediaCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.ui.BaseMainFragment;
import com.cylerix.android.safebox.ui.dialog.InterruptGalleryDialog;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.cylerix.android.safebox.utils.FileUtils;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.widget.FileItemLayout;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.syvitia.common.IOUtil;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.utils.ApkUtil;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileFragment extends BaseMainFragment implements FileItemLayout.OnTabClickListener{

    @BindView(R.id.file_layout)
    FileItemLayout fileItems;
    @BindView(R.id.progress_text)
    TextView progressText;
    @BindView(R.id.progress_view)
    RelativeLayout progressView;
    @BindView(R.id.total_count)
    TextView totalCount;
    @BindView(R.id.btn_progress_stop)
    Button mBtnProgressStop;
    @BindView(R.id.complete_num)
    TextView addNum;

    /**
     * Created on the first stop click and reused after that, so its listener is attached once.
     */
    private InterruptGalleryDialog interruptDialog;

    private LockFileDaoHelper lockFileDaoHelper;
    private LockConfirmDialog lockConfirmDialog;
    /**
     * Type code of the last picked file, from MediaLoader.getFileTypeCode. It stays 0 until a file
     * is picked, is passed to both dialogs, and is saved to preferences by the confirm callback.
     */
    private int fileType;

    @Override
    public void fetchData() {
        onCreateHook();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Hiding the stop button here means the btn_progress_stop case in onClick can only fire
        // once something makes the button visible again.
        mBtnProgressStop.setVisibility(View.GONE);

        lockFileDaoHelper = new LockFileDaoHelper();
        lockConfirmDialog = new LockConfirmDialog();
        addNum.setText(String.valueOf(0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounting on every resume keeps the row subtitles current after returning from another
        // screen such as FileListActivity.
        refreshFileItems();
    }

    private void refreshFileItems() {
        // The helper is created here if it is still null, so this method works whichever lifecycle
        // path reaches it first.
        if (lockFileDaoHelper == null) {
            lockFileDaoHelper = new LockFileDaoHelper();
        }
        ArrayList<FileItemLayout.Item> items = new ArrayList<>();
        // file types: 3 audio, 5 application
        int musicSize = lockFileDaoHelper.countByType(3);
        // The "other file" row is counted with countRecycleBinFiles rather than by a type code,
        // while openFileList opens that row with type 4.
        int fileSize = lockFileDaoHelper.countRecycleBinFiles();
        int appSize = lockFileDaoHelper.countByType(5);
        String musicDes = getString(R.string.no_file_desc);
        String fileDes = getString(R.string.no_file_desc);
        String appDes = getString(R.string.no_file_desc);
        // Each subtitle falls back to no_file_desc unless its count is positive; for example,
        // musicSize 7 formats already_lock_file with "7".
        if (musicSize > 0) {
            musicDes = getString(R.string.already_lock_file, String.valueOf(musicSize));
        }
        if (fileSize > 0) {
            fileDes = getString(R.string.already_lock_file, String.valueOf(fileSize));
        }
        if (appSize > 0) {
            appDes = getString(R.string.already_lock_file, String.valueOf(appSize));
        }
        items.add(new FileItemLayout.Item(R.drawable.ic_filesaudio, R.string.music, musicDes));
        items.add(new FileItemLayout.Item(R.drawable.ic_filesfile, R.string.other_file, fileDes));
        items.add(new FileItemLayout.Item(R.drawable.ic_filesapplication, R.string.apply, appDes));
        // Passing this as the listener routes row taps back to onTabClick.
        fileItems.setUpData(items, this);
        updateLockNum();
    }

    /**
     * 刷新加锁文件数量
     */
    public void updateLockNum() {
        if (lockFileDaoHelper == null) {
            lockFileDaoHelper = new LockFileDaoHelper();
        }
        // The properties file keeps the count as a String, so the comparison below is done on
        // strings.
        PropertiesModel dataModel = ApkUtil.getProperties();
        int dataLockNum = lockFileDaoHelper.countPendingFiles();
        // Shared preferences are written on every call, changed or not.
        SPHelper.getInstance().putInt("count_safe_files", dataLockNum);
        // Properties are saved only when the value changed; a count of 4 against a stored "4"
        // skips the save.
        if (!String.valueOf(dataLockNum).equals(dataModel.DATA_FILE_LOCKNUM)) {
            dataModel.DATA_FILE_LOCKNUM = String.valueOf(dataLockNum);
            ApkUtil.saveProperties(dataModel);
        }
    }

    /**
     * Subscribes to UpdateMediaCommand with bindToLifecycle so the subscription ends with the
     * fragment, then wires the confirm dialog. This relies on lockConfirmDialog being non-null,
     * which initView arranges.
     */
    @Override
    public void initListener() {
        // media resource update
        RxBus.getInstance().toObservable(UpdateMediaCommand.class).compose(bindToLifecycle()).subscribe(o -> FileFragment.this.onMediaUpdated(o), e -> logRxError(e));
        // lock confirm dialog callback
        lockConfirmDialog.setLockCheckListener(new LockConfirmDialog.OnLockCheckListener() {
            @Override
            public void onConfirm() {
                logEvent("VaultFilesAddDialogConfirmClick");
                progressView.setVisibility(View.VISIBLE);
                // The total is fixed at 1 because onActivityResult puts exactly one Media in the
                // dialog's bundle.
                SPHelper.getInstance().putInt("sp_lock_media_count", 1);
                totalCount.setText(String.format(getString(R.string.lock_total_count), String.valueOf(1)));
                // Selection in the title bar is turned off while the lock is in progress.
                titleBar.setSelectClickable(false);
                // Stores the fileType chosen in onActivityResult, so that method must have run
                // before this callback.
                SPHelper.getInstance().putInt("sp_lock_album_type", fileType);
                progressText.setText(R.string.progress_text_pic);
            }
            @Override
            public void onDelete() {
            }
        });
        lockConfirmDialog.setCancelListener(() -> FileFragment.this.onLockCancelled());
    }

    // region media resource update

    private void onMediaUpdated(UpdateMediaCommand data) throws Exception {
        // Returns early when the bound views are absent, for example after the binding's unbind
        // has nulled them.
        if (ObjectUtils.isEmpty(fileItems)) {
            return;
        }

        // Hides the progress panel before recounting, since a media update ends the visible lock
        // progress.
        progressView.setVisibility(View.GONE);
        refreshFileItems();
    }

    private static void logRxError(Throwable e) throws Exception {
        L.log(e.toString());
    }

    private void onLockCancelled() {
        logEvent("VaultFilesAddDialogCancelClick");
    }

    @Override
    public void initData() {
        // When the media service flag is set, the progress panel is restored with the saved total.
        // For example, a stored count of 1 from onConfirm formats lock_total_count with "1".
        if (SPHelper.getInstance().getBoolean("sp_media_service_alive", false)) {
            L.log("media service （ alive ） selector activity");
            progressView.setVisibility(View.VISIBLE);
            int photoSum = SPHelper.getInstance().getInt("sp_lock_media_count", 0);
            totalCount.setText(String.format(getString(R.string.lock_total_count), String.valueOf(photoSum)));
        } else {
            L.log("media service （ dead ）selector activity");
        }
        checkFirstLoad();
    }

    /**
     * 首次进入扫描手机数据
     */
    protected void checkFirstLoad() {
        // 是否是第一次打开保险箱
        if (!SPHelper.getInstance().getBoolean("no_first_safe_box", false)) {
            // The flag is set before scanning, so the scan is attempted at most once even if it
            // fails.
            SPHelper.getInstance().putBoolean("no_first_safe_box", true);
            // 没有记录时扫描本地媒体文件
            boolean isSaveData = (lockFileDaoHelper.countAll() == 0);
            // The scan runs only when the database holds no records and MediaLoader reports
            // non-media files.
            if (isSaveData && MediaLoader.hasNonMediaFiles()) {
                scanMediaFiles();
            }
        }
    }

    /**
     * 后台线程搜索媒体文件
     */
    public void scanMediaFiles() {
        // The database work runs on the io scheduler and the result is delivered on the main
        // thread. A single item is emitted and onCompleted is never called.
        Observable.create(subscriber -> {
            // save data
            MediaLoader mediaLoader = new MediaLoader();

            // Each found path becomes one LockFile whose folder type comes from getFileTypeCode.
            // insertOrReplace keeps a repeated path from adding a second row.
            for (String filePath : mediaLoader.scanOtherPaths()) {
                LockFile lockFile = new LockFile();

                lockFile.setThumbPath(FileUtils.getFileName(filePath));
                lockFile.setFilePath("");
                lockFile.setFileName(filePath);
                lockFile.setLockTime(System.currentTimeMillis());
                lockFile.setFolderType(MediaLoader.getFileTypeCode(filePath));
                lockFile.setLockTime(0L);
                lockFileDaoHelper.insertOrReplace(lockFile);
            }

            // The empty string is only a completion signal; onScanFinished ignores its value.
            subscriber.onNext("");
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
                FileFragment.this.onScanFinished((String) o);
            }, e -> logScanError(e));
    }

    private void onScanFinished(String o) {
        refreshFileItems();
    }

    private static void logScanError(Throwable e) {
        L.log(e.getMessage());
    }

    @OnClick({R.id.floating_file, R.id.btn_progress_stop})
    public void onClick(View view) {
        // Drops rapid repeat taps, on top of the debounce the view binding already applies.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.floating_file:
                logEvent("VaultFilesAddClick");
                // Request code 100 must match the check in onActivityResult, or the picked file is
                // ignored.
                openFilePicker(100);
                break;
            case R.id.btn_progress_stop:
                showInterruptDialog();
                break;

        }
    }

    /**
     * 终止对话框
     */
    private void showInterruptDialog() {
        if (interruptDialog == null) {
            interruptDialog = new InterruptGalleryDialog();
            interruptDialog.setListener(new InterruptGalleryDialog.BtnClickListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                    dismissInterruptDialog();
                }
            });
        }
        // New arguments are set on each show, so the dialog gets the current fileType even though
        // the instance is reused.
        Bundle args = new Bundle();
        args.putInt("dialog_interrupt_media_type", fileType);
        interruptDialog.setArguments(args);
        interruptDialog.show(getActivity().getSupportFragmentManager(), InterruptGalleryDialog.class.getName());

    }

    private void dismissInterruptDialog(){
        if (interruptDialog != null){
            interruptDialog.dismiss();
        }
    }


    @Override
    public void onTabClick(FileItemLayout.Item item) {
        // Rows are matched by their title string resource and mapped to type codes: music to 3,
        // other files to 4, apps to 5.
        if (item.titleRes == R.string.music) {
            logEvent("VaultFilesAudioClick");
            openFileList(3,getString(item.titleRes));
        } else if (item.titleRes == R.string.other_file) {
            logEvent("VaultFilesOthersClick");
            openFileList(4,getString(item.titleRes));
        }else if (item.titleRes == R.string.apply){
            logEvent("VaultFilesAppsClick");
            openFileList(5,getString(item.titleRes));
        }
    }

    private void openFileList(int fileType,String fileTypeTitle) {
        // FileListActivity receives the type code and the localized row title as the extras
        // file_type and file_type_title.
        startActivity(new Intent(getContext(), FileListActivity.class).putExtra("file_type",fileType).putExtra("file_type_title",fileTypeTitle));

    }

    /**
     * 选择文件
     */
    public void openFilePicker(int requestId) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.im_file_txt_choose2)), requestId);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showShort(R.string.im_file_msg_send);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (100 == requestCode) {
            // A cancelled pick or a result with no data does nothing.
            if (intent != null && intent.getData() != null) {
                Uri uri = intent.getData();
                // The content URI is resolved to a file path, and only a file with a positive size
                // goes on to the confirm dialog.
                String path = FileUtils.getPath(getActivity(), uri);
                if (IOUtil.getFileSize(path) > 0) {
                    // The dialog is created again if it is null, for example after onDestroy has
                    // cleared it.
                    if (lockConfirmDialog == null) {
                        lockConfirmDialog = new LockConfirmDialog();
                    }
                    fileType = MediaLoader.getFileTypeCode(path);
                    Bundle bundle = new Bundle();
                    ArrayList<Media> medias = new ArrayList<>();
                    medias.add(new Media(path));
                    bundle.putParcelableArrayList("select_lock_media", medias);
                    // The same argument key is used by the interrupt dialog, so both dialogs read
                    // the type the same way.
                    bundle.putInt("dialog_interrupt_media_type", fileType);
                    lockConfirmDialog.setArguments(bundle);
                    logEvent("VaultFilesAddDialogShow");
                    lockConfirmDialog.show(getActivity().getSupportFragmentManager(), LockConfirmDialog.class.getName());
                } else {
                    ToastUtils.showShort(R.string.file_send_failed_tips);
                }
            }
        }
    }

    // endregion

    @Override
    public void onDestroy() {
        if (lockConfirmDialog != null) {
            // dismissAllowingStateLoss avoids an IllegalStateException when onDestroy runs after
            // the fragment's state has been saved.
            if (lockConfirmDialog.isAdded()) {
                lockConfirmDialog.dismissAllowingStateLoss();
            }
            // Clearing the listener drops the dialog's reference to the fragment's anonymous
            // callback before the field is nulled.
            lockConfirmDialog.setLockCheckListener(null);
            lockConfirmDialog = null;
        }
        super.onDestroy();
    }

    private void onCreateHook() {
    }

}
