/*
 * Lists the locked files of one type, read from LockFileDaoHelper, in a RecyclerView backed by
 * FileListAdater, and lets the user select files to unlock or delete. The title bar's right button
 * switches select mode, and the adapter's selection drives which bottom menu is shown. Unlock goes
 * through LockConfirmDialog and a progress panel. RxBus UpdateSafeCountCommand events update the
 * running count, and an UpdateSafeEditCommand ends the job: it removes or reloads rows, stops
 * HSafeMediaService and stores the new pending-file count. Delete moves the selection into the
 * DAO's recycle bin. initListener needs the adapter that initView creates, so initView must run
 * first.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseActivity;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.FileListAdater;
import com.cylerix.android.safebox.command.UpdateSafeCountCommand;
import com.cylerix.android.safebox.command.UpdateSafeEditCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.cylerix.android.safebox.ui.dialog.CommonRemindDialog;
import com.cylerix.android.safebox.ui.dialog.InterruptSafeDialog;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.cylerix.android.safebox.utils.SpUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.OpenFileUtil;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.utils.ApkUtil;
import com.skyunion.android.base.utils.CommonUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.List;

public class FileListActivity extends BaseActivity {
    /**
     * unclickMenu and clickMenu are never shown together; updateMenuState picks one based on
     * whether the adapter has a selection.
     */
    @BindView(R.id.layout_menu_unclick)
    LinearLayout unclickMenu;
    @BindView(R.id.layout_menu_click)
    LinearLayout clickMenu;
    /**
     * mRlProgress is made visible in initView and hidden as soon as loadFiles runs; progressView
     * is the separate unlock-progress panel holding totalCount, addNum and btnStop.
     */
    @BindView(R.id.rl_progress_view)
    RelativeLayout mRlProgress;
    @BindView(R.id.progress_view)
    RelativeLayout progressView;
    @BindView(R.id.progress_text)
    TextView progressText;
    @BindView(R.id.total_count)
    TextView totalCount;
    @BindView(R.id.complete_num)
    TextView addNum;
    @BindView(R.id.btn_progress_stop)
    Button btnStop;
    @BindView(R.id.menu_checkbox)
    CheckBox selectAll;
    @BindView(R.id.ly_select_all)
    LinearLayout selectLayout;
    @BindView(R.id.layout_file_empty)
    RelativeLayout mRlEmpty;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Both dialogs are created on first use and reused, with fresh arguments set before each show.
     */
    private InterruptSafeDialog interruptDialog;
    private LockConfirmDialog confirmDialog;
    /**
     * Stays null until loadFiles or refreshLockCount creates it.
     */
    private LockFileDaoHelper lockFileDao;

    private FileListAdater adapter;
    /**
     * Read from the "file_type" extra in initData, defaulting to 4. It is passed both to the DAO
     * query and to the interrupt dialog.
     */
    private int fileType;
    /**
     * Decides whether tapping a row toggles its selection or opens the file.
     */
    private boolean selectMode = false;
    /**
     * Content height, in pixels, from which the list footer is shown.
     */
    private int emptyHeight = 0;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        // The font is loaded from assets and applied only to the two progress counters.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/dinot-cond.ttf");
        addNum.setTypeface(typeface);
        totalCount.setTypeface(typeface);

        titleBar.setSubPageTitle(CommonUtil.formatText(getIntent().getStringExtra("file_type_title")));
        // The right button starts as "edit"; onClickRightBtn swaps its label each time it is
        // pressed.
        titleBar.setPageRightBtn(this, -1, R.string.edit);
        mRlProgress.setVisibility(View.VISIBLE);
        mRlEmpty.setVisibility(View.VISIBLE);
        // The view may not be measured yet at this point, so this can be 0; updateFooterVisibility
        // then substitutes 800.
        emptyHeight = mRlEmpty.getHeight();

        initRecyclerView();
        // The list stays hidden until loadFiles finds rows.
        mRecyclerView.setVisibility(View.GONE);
    }


    @Override
    protected void onAfterCreate() {

    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FileListAdater();
        // 添加 Footer
        adapter.addFooterView(LayoutInflater.from(this).inflate(R.layout.layout_file_list_footer, mRecyclerView, false));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 在 UI 线程检查 RecyclerView 内容高度并更新 footerVisible 状态
     */
    private void postUpdateFooter() {
        // updateFooterVisibility reads and changes views, so it is routed onto the UI thread
        // whichever thread the delayed callback runs on.
        runOnUiThread(this::updateFooterVisibility);
    }

    /**
     * 延迟 100ms 后检查 Footer 的显示状态
     */
    private void postDelayedFooterCheck() {
        // The delay gives the RecyclerView time to lay out the rows just added, so the scroll
        // range reflects them.
        BaseApp.postDelayed(this::postUpdateFooter, 100);
    }

    private void updateFooterVisibility() {
        // The scroll range is the total content height in pixels. For example, with emptyHeight
        // 800, content of 1200 shows the footer and content of 500 hides it.
        int contentHeight = mRecyclerView.computeVerticalScrollRange();
        if (emptyHeight == 0) {
            // 如果mRlEmpty未初始化，使用默认高度
            emptyHeight = 800;
        }

        // 当内容高度大于等于空视图高度时，显示 Footer
        boolean shouldShowFooter = contentHeight >= emptyHeight;
        adapter.setFooterVisible(shouldShowFooter);
    }

    @Override
    protected void initListener() {
        // bindToLifecycle ends both subscriptions together with the activity, so no handler runs
        // after it is gone.
        RxBus.getInstance()
                .toObservable(UpdateSafeEditCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::onUpdateSafeEdit, FileListActivity::onInterruptError);

        RxBus.getInstance()
                .toObservable(UpdateSafeCountCommand.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateSafeCount, FileListActivity::onUpdateCountError);

        selectAll.setOnCheckedChangeListener(this::onSelectAllChanged);

        // The adapter holds only the LockFile rows from loadFiles, which makes this cast hold.
        adapter.setOnItemClickListener((v, item, position) -> onFileItemClick(v, (LockFile) item, position));
    }

    /**
     * Called when an unlock or delete job ends. With rows still selected, it drops them from the
     * list. Otherwise it deletes the DAO rows for every path in the "sp_unlock_medias" list and
     * reloads from the DAO. Then it refreshes the menus, the empty view, the toast and the stored
     * count.
     */
    private void onUpdateSafeEdit(UpdateSafeEditCommand command) throws Exception {
        if (adapter == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        titleBar.setMediaEditClickable(true);
        if (adapter.getSelectedCount() != 0) {
            removeAllItems();
        } else {
            // Each stored Media path is removed from the DAO before loadFiles queries it again, so
            // unlocked files do not come back.
            for (Media media : SpUtil.getInstance().getMediaList("sp_unlock_medias")) {
                lockFileDao.deleteByPath(media.getPath());
            }
            loadFiles();
        }
        updateMenuState();
        updateEmptyState();
        // The job is over, so the media service is stopped here.
        stopService(new Intent(getApplicationContext(), HSafeMediaService.class));
        showResultToast();
        refreshLockCount();
    }

    private static void onInterruptError(Throwable throwable) throws Exception {
        L.log("Interrupt error : " + throwable.getMessage());
    }

    private void onUpdateSafeCount(UpdateSafeCountCommand countCommand) throws Exception {

        L.log("update count : " + countCommand.count);
        // Appending "" turns the int into text, so setText receives a string and not a resource
        // id.
        addNum.setText(countCommand.count + "");
    }

    private static void onUpdateCountError(Throwable throwable) throws Exception {
        L.log("update count error: " + throwable.getMessage());
    }

    /**
     * With an empty list only SafeSelectClick is logged; the menus and the adapter's selection are
     * left unchanged.
     */
    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        logEvent("SafeSelectClick");
        if (ObjectUtils.isNotEmpty(adapter.getDataList())) {
            if (isChecked) {
                logEvent("VaultFilesListpageSelectAllClick");
                clickMenu.setVisibility(View.VISIBLE);
                unclickMenu.setVisibility(View.GONE);
            } else {
                logEvent("VaultFilesListpageDeselectAllClick");
                clickMenu.setVisibility(View.GONE);
                unclickMenu.setVisibility(View.VISIBLE);
            }
            adapter.selectAll(isChecked);
        }
    }

    private void onFileItemClick(View view, LockFile lockFile, int position) {
        if (selectMode) {
            // Selection is toggled by file path, and notifyItemChanged redraws only this row.
            adapter.toggleSelection(lockFile.getFilePath());
            adapter.notifyItemChanged(position);
            updateMenuState();
        } else {
            logEvent("VaultFilesListpageFileClick");

            String path = lockFile.getFilePath();
            // The extension is everything from the last dot, dot included. For example,
            // "/x/photo.jpg" gives ".jpg", while "/x/README" has no dot, gives -1 and shows the
            // toast.
            int extIndex = path.lastIndexOf(".");
            if (extIndex >= path.length() || extIndex == -1) {
                ToastUtils.showShort(R.string.no_open_file_app);
                return;
            }
            String ext = path.substring(extIndex);
            // A false return from openFile shows the same toast as a missing extension.
            if (!OpenFileUtil.openFile(this, new File(lockFile.getFilePath()), ext)) {
                ToastUtils.showShort(R.string.no_open_file_app);
            }
        }
    }

    /**
     * Stores the DAO's pending-file count in the app properties, and writes only on a change. For
     * example, count 3 with stored "5" saves "3"; with stored "3" nothing is written. The
     * comparison is done on strings.
     */
    public void refreshLockCount() {
        // 更新数据库保存的状态数量 lock 状态
        if (lockFileDao == null) {
            lockFileDao = new LockFileDaoHelper();
        }
        PropertiesModel model = ApkUtil.getProperties();
        int nowCount = lockFileDao.countPendingFiles();
        if (!String.valueOf(nowCount).equals(model.DATA_FILE_LOCKNUM)) {
            model.DATA_FILE_LOCKNUM = String.valueOf(nowCount);
            ApkUtil.saveProperties(model);
        }
    }

    /**
     * Only handles the switch to empty; showing the list again is done by loadFiles.
     */
    private void updateEmptyState() {
        if (adapter.isEmpty()) {
            mRlEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void removeAllItems() {
        if (adapter == null) {
            return;
        }
        // getSelectedFiles is read before clearSelection, so the removed rows are the ones the
        // user selected.
        adapter.removeAll(adapter.getSelectedFiles());
        adapter.clearSelection();
        // A full refresh is used because several rows that need not be next to each other may have
        // been removed.
        adapter.notifyDataSetChanged();
    }

    private void showResultToast() {
        // Any action other than "edit_media_action_unlock", including the empty default, shows the
        // delete message.
        if (SPHelper.getInstance().getString("edit_media_action", "").equals("edit_media_action_unlock")) {
            ToastUtils.showShort(R.string.toast_unlock_pic_success);
        } else {
            ToastUtils.showShort(R.string.toast_delete_pic_success);
        }
    }

    private void updateMenuState() {
        if (!adapter.hasSelection()) {
            clickMenu.setVisibility(View.GONE);
            unclickMenu.setVisibility(View.VISIBLE);
        } else {
            clickMenu.setVisibility(View.VISIBLE);
            unclickMenu.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // When the service flag is set, the progress panel is shown again with the total that the
        // unlock confirm step stored.
        if (SPHelper.getInstance().getBoolean("sp_safe_media_service_alive", false)) {
            progressView.setVisibility(View.VISIBLE);
            // The stored count is put into the lock_total_count format. For example, a count of 7
            // fills in "7".
            totalCount.setText(String.format(getString(R.string.lock_total_count), String.valueOf(SPHelper.getInstance().getInt("sp_safe_edit_media_count", 0))));
        }
        fileType = getIntent().getIntExtra("file_type", 4);
        loadFiles();
    }

    private void loadFiles() {
        mRlProgress.setVisibility(View.GONE);
        if (lockFileDao == null) {
            lockFileDao = new LockFileDaoHelper();
        }
        List<LockFile> lockFiles = lockFileDao.getFilesByType(fileType);
        if (ObjectUtils.isEmpty(lockFiles)) {
            mRlEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            adapter.addAll(lockFiles);
            mRlEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            postDelayedFooterCheck();
        }
    }

    @Override
    public void onClickRightBtn() {
        // Entering select mode shows unclickMenu, since nothing is selected yet, together with the
        // select-all row. Leaving hides both menus and that row.
        selectMode = !selectMode;
        if (selectMode) {
            logEvent("VaultFilesListpageSelectClick");
            unclickMenu.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            titleBar.setPageRightBtn(this, -1, R.string.edit_media_cancel);
        } else {
            logEvent("VaultFilesListpageCancelClick");
            clickMenu.setVisibility(View.GONE);
            unclickMenu.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
            titleBar.setPageRightBtn(this, -1, R.string.edit);
        }
        // The adapter needs the same mode so it can draw selection state.
        adapter.setEditMode(selectMode);
    }

    @Override
    public void onClickBack() {
        finish();
    }

    @OnClick({R.id.button_remove, R.id.button_delete, R.id.btn_progress_stop})
    public void onClickView(View v) {
        // Fast repeat taps are dropped here as well as by the binding's debouncing listener.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.button_remove) {
            logEvent("VaultFilesListpageUnlockClick");
            showUnlockDialog();
        } else if (id == R.id.button_delete) {
            logEvent("VaultFilesListpageDeleteClick");
            showDeleteConfirm();
        } else if (id == R.id.btn_progress_stop) {
            showInterruptDialog();
        }
    }

    private void showInterruptDialog() {
        if (interruptDialog == null) {
            interruptDialog = new InterruptSafeDialog();
        }
        Bundle args = new Bundle();
        // The arguments are rebuilt on every show, so the dialog gets the current type and the
        // stored action.
        args.putInt("dialog_interrupt_media_type", fileType);
        args.putString("edit_media_action", SPHelper.getInstance().getString("edit_media_action", ""));
        interruptDialog.setArguments(args);
        interruptDialog.show(getSupportFragmentManager(), InterruptSafeDialog.class.getName());
    }

    private void showDeleteConfirm() {
        // Dialogs are not shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        logEvent("VaultRecentlyDialogShow");
        // The reminder is skipped only after a confirm made with its checkbox ticked, because
        // setNoRemind is the only place that sets the flag.
        if (!SPHelper.getInstance().getBoolean("flag_dont_show_delete_file_remind", false)) {
            new CommonRemindDialog(getString(R.string.delete_file_remind_dialog_content),
                    getString(R.string.dialog_btn_confirm),
                    getString(R.string.dialog_btn_cancel),
                    new CommonRemindDialog.OnClickListener() {
                        @Override
                        public void onConfirm(boolean isChecked) {
                            logEvent("VaultRecentlyDialogConfirmClick");
                            setNoRemind(isChecked);
                            deleteSelected();
                        }

                        @Override
                        public void onCancel(boolean isChecked) {
                            // setNoRemind(false) writes nothing, so a ticked checkbox is ignored
                            // on cancel.
                            setNoRemind(false);
                            logEvent("VaultRecentlyDialogCancelClick");
                        }

                        @Override
                        public void onBackPressed(boolean isChecked) {
                            // Going back counts as a cancel.
                            onCancel(isChecked);
                        }
                    })
                    .show(getSupportFragmentManager(), "");
        } else {
            deleteSelected();
        }
    }

    /**
     * The DAO is null until loadFiles or refreshLockCount has run. The selection goes to the
     * recycle bin before removeAllItems clears it.
     */
    private void deleteSelected() {
        if (adapter == null || lockFileDao == null) {
            return;
        }
        lockFileDao.moveToRecycleBin(adapter.getSelectedFiles());
        removeAllItems();
        // The empty view and the stored count are updated after the DAO has changed and the rows
        // are removed.
        updateEmptyState();
        refreshLockCount();
    }

    /**
     * Only ever sets the flag to true; it is never cleared here.
     */
    private void setNoRemind(boolean isCheckedDontRemind) {
        if (isCheckedDontRemind) {
            SPHelper.getInstance().putBoolean("flag_dont_show_delete_file_remind", true);
            logEvent("VaultRecentlyDialogNoremindChose");
        }
    }

    private void showUnlockDialog() {
        if (confirmDialog == null) {
            confirmDialog = new LockConfirmDialog();
            // The listener is registered once, when the dialog is created. It reads adapter and
            // lockFileDao at call time, not when it is registered.
            confirmDialog.setLockCheckListener(new LockConfirmDialog.OnLockCheckListener() {
                @Override
                public void onConfirm() {
                    progressView.setVisibility(View.VISIBLE);
                    titleBar.setMediaEditClickable(false);
                    // This count is what initData reads back under "sp_safe_edit_media_count" to
                    // rebuild the total.
                    SPHelper.getInstance().putInt("sp_safe_edit_media_count", adapter.getSelectedCount());
                    totalCount.setText(String.format(getString(R.string.lock_total_count), String.valueOf(adapter.getSelectedCount())));
                    updateProgressText();
                }

                @Override
                public void onDelete() {
                    // The selected files go to the recycle bin first, and then their rows are
                    // dropped from the list.
                    lockFileDao.moveToRecycleBin(adapter.getSelectedFiles());
                    removeAllItems();
                }
            });
        }
        Bundle args = new Bundle();
        // The selected Media are passed as a parcelable list under "select_unlock_media".
        args.putParcelableArrayList("select_unlock_media", adapter.getSelectedMedia());
        confirmDialog.setArguments(args);
        confirmDialog.show(getSupportFragmentManager(), LockConfirmDialog.class.getName());
    }

    private void updateProgressText() {
        // The same SP key as showResultToast picks the unlock or delete wording for the progress
        // text and the stop button.
        if (SPHelper.getInstance().getString("edit_media_action", "").equals("edit_media_action_unlock")) {
            progressText.setText(R.string.progress_text_unlock_pic);
            btnStop.setText(R.string.btn_stop_unlock);
        } else {
            progressText.setText(R.string.progress_text_delete_pic);
            btnStop.setText(R.string.btn_stop_delete);
        }
    }

}
