/*
 * Abstract base fragment for the vault's recycle bin, holding the loaded deleted files, edit and
 * select-all flags and a set of selected files. initView creates daoHelper, updates expired
 * records against the current time and then loads the list through the subclass. initData attaches
 * the subclass's layout manager and adapter and subscribes to bus commands; the adapter is built
 * in subclass initView overrides, so initView must run first. Select commands reset selection and
 * menu bars; complete and interrupt commands let the subclass prune its rows. Restore acts at
 * once, while permanent delete asks for confirmation and hands the files to RecycleBinService in
 * the background.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseFragment;
import com.android.skyunion.statistics.Crashlytics;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.InterruptRecycleCommand;
import com.cylerix.android.safebox.command.RecycleCompleteCommand;
import com.cylerix.android.safebox.command.RecycleProgressCommand;
import com.cylerix.android.safebox.command.RecycleSelectCommand;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.service.RecycleBinService;
import com.cylerix.android.safebox.ui.dialog.CommonDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.skyunion.android.base.RxBus;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.utils.ApkUtil;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class BaseRecycleFragment extends BaseFragment {
    /**
     * menuClick and menuUnClick are alternative action bars: the code shows one and hides the
     * other, or hides both when edit mode is off.
     */
    @BindView(R.id.layout_menu_click)
    LinearLayout menuClick;
    @BindView(R.id.layout_menu_unclick)
    LinearLayout menuUnClick;
    @BindView(R.id.recycle_pic_list)
    RecyclerView recyclerView;
    /**
     * Both flags are written only by onRecycleSelect; subclasses read them when they rebuild rows
     * and when they decide whether a tap selects anything.
     */
    protected boolean isEdit;
    protected boolean isSelectAll;
    protected LockFileDaoHelper daoHelper;
    /**
     * Replaced by loadFiles in initView; subclasses remove entries from it after a restore or
     * delete and rebind the adapter to it.
     */
    List<LockFile> lockFiles = new ArrayList<>();
    /**
     * The files that the restore and delete buttons act on; being a set, adding the same file
     * object twice leaves a single entry.
     */
    HashSet<LockFile> selectedFiles = new HashSet<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycle_pic;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Must be created before loadFiles, because subclass implementations query through it.
        daoHelper = new LockFileDaoHelper();
        // Runs before loading, so the query sees records already updated against the current time.
        checkExpiredFiles();
        lockFiles = loadFiles();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(getRecycleAdapter());

        // Every subscription goes through bindToLifecycle, so it ends with the fragment and
        // callbacks do not reach released views.
        subscribeEvents();
    }

    private void checkExpiredFiles() {
        daoHelper.refreshExpiredFiles(System.currentTimeMillis());
    }

    private void subscribeEvents() {
        // Unlike the other two subscriptions this one has no observeOn, so onRecycleSelect runs on
        // whatever thread posts the command.
        RxBus.getInstance().toObservable(RecycleSelectCommand.class).compose(bindToLifecycle())
                .subscribe(this::onRecycleSelect, BaseRecycleFragment::onRecycleSelectError);
        RxBus.getInstance().toObservable(RecycleCompleteCommand.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecycleComplete, BaseRecycleFragment::onRecycleCompleteError);
        RxBus.getInstance().toObservable(InterruptRecycleCommand.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecycleInterrupt, BaseRecycleFragment::onRecycleInterruptError);
    }

    /**
     * Example: selected=true and selectAll=true checks every file, copies lockFiles into the set
     * and shows menuClick; selected=true and selectAll=false clears the set and shows menuUnClick;
     * selected=false then hides both bars. refreshSelectState runs before the set changes, so
     * subclasses rebuild rows from the new flags alone.
     */
    private void onRecycleSelect(RecycleSelectCommand command) throws Exception {
        L.debug("RecycleSelectCommand isEdit >>> " + command.selected);
        isEdit = command.selected;
        isSelectAll = command.selectAll;
        refreshSelectState();
        if (isSelectAll) {
            selectedFiles.addAll(lockFiles);
            menuClick.setVisibility(View.VISIBLE);
            menuUnClick.setVisibility(View.GONE);
        } else {
            menuClick.setVisibility(View.GONE);
            menuUnClick.setVisibility(View.VISIBLE);
            selectedFiles.clear();
        }
        // Leaving edit mode overrides whichever bar the branch above chose.
        if (!isEdit) {
            menuClick.setVisibility(View.GONE);
            menuUnClick.setVisibility(View.GONE);
        }
    }

    private static void onRecycleSelectError(Throwable e) throws Exception {
        L.debug("RecycleSelectCommand error >>> " + e.toString());
    }

    private void onRecycleComplete(RecycleCompleteCommand command) throws Exception {
        onDeleteComplete();
    }

    private static void onRecycleCompleteError(Throwable e) throws Exception {
        L.debug("RecycleBinService RecycleCompleteCommand error2 >>> " + e.toString());
    }

    private void onRecycleInterrupt(InterruptRecycleCommand command) throws Exception {
        onDeleteInterrupted();
    }

    private static void onRecycleInterruptError(Throwable e) throws Exception {

    }

    @OnClick({R.id.button_restore, R.id.button_delete})
    public void onClickView(View v) {
        // A snapshot is taken first, because restoreFiles and later deletes remove entries from
        // selectedFiles while the list is still in use.
        ArrayList<LockFile> lockFileList = new ArrayList<>(selectedFiles);
        int id = v.getId();
        if (id == R.id.button_restore) {//恢复
            restoreFiles(lockFileList);
            logEvent("VaultRecentlyDeletedRecoverClick");
            ToastUtils.showShort(R.string.restore);
        } else if (id == R.id.button_delete) {//永久删除
            logEvent("VaultRecentlyDeletedDeleteClick");
            // When the host activity is finishing, no dialog is shown and nothing is deleted.
            if (getActivity() != null && getActivity().isFinishing()) {
                return;
            }
            new CommonDialog(
                    getString(R.string.dialog_delete_recycle_bin_content), getString(R.string.dialog_btn_confirm), getString(R.string.dialog_btn_cancel), v1 -> {
                // Runs only on confirm and uses the snapshot taken at click time, not the
                // selection at confirm time.
                deleteForever(lockFileList);
                logEvent("VaultRecentlyDeleteDialogConfirmClick");
            }, (CommonDialog.CancelListener) v1 -> logEvent("VaultRecentlyDeleteDialogCancelClick")).show(getActivity().getSupportFragmentManager(), "");
            // Logged as soon as the dialog is shown, before the user picks either button.
            logEvent("VaultRecentlyDeleteDialogShow");
        }
    }

    // 删除确认
    private void deleteForever(ArrayList<LockFile> list) {
        if (list == null) {
            return;
        }
        // The count is stored before the work is queued, so it is in place whenever the service
        // starts.
        SPHelper.getInstance().putInt("sp_safe_delete_media_count", list.size());
        try {
            Intent intent = new Intent(getContext(), RecycleBinService.class);
            // Passing the list as a parcelable array extra requires LockFile to be Parcelable; the
            // file type tells the service which kind of record it is handling.
            intent.putParcelableArrayListExtra("select_delete_media", list);
            intent.putExtra("sp_file_type", getFileType());
            RecycleBinService.enqueueWork(getContext(), RecycleBinService.class, 5, intent);
            // Posted after the work is queued; the fragment learns the result later through
            // RecycleCompleteCommand or InterruptRecycleCommand.
            RxBus.getInstance().post(new RecycleProgressCommand(list.size()));
        } catch (Exception e) {
            Crashlytics.logException(e);
            L.debug("Service error " + e.getMessage());
        }
    }

    /**
     * Subclasses call this after each tap; an empty selection shows menuUnClick, and one or more
     * files show menuClick.
     */
    protected void updateMenu() {
        if (selectedFiles.isEmpty()) {
            menuClick.setVisibility(View.GONE);
            menuUnClick.setVisibility(View.VISIBLE);
        } else {
            menuClick.setVisibility(View.VISIBLE);
            menuUnClick.setVisibility(View.GONE);
        }
    }

    protected View getHeaderView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.header_view_recycle_bin, null, false);
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract RecyclerView.Adapter getRecycleAdapter();

    /**
     * Called from initView after daoHelper exists; its result becomes lockFiles.
     */
    protected abstract List<LockFile> loadFiles();

    protected abstract int getFileType();

    /**
     * Invoked on the main thread when RecycleCompleteCommand arrives; selectedFiles still holds
     * the files that were sent for deletion.
     */
    protected abstract void onDeleteComplete();

    protected abstract void onDeleteInterrupted();

    /**
     * Called before selectedFiles is filled or cleared, using the isEdit and isSelectAll values
     * just set.
     */
    protected abstract void refreshSelectState();

    protected abstract void restoreFiles(ArrayList<LockFile> list);

    protected abstract View getEmptyView();

    protected abstract View getFooterView();

    /**
     * Writes properties only when the pending count differs from the stored string: count 12
     * against stored "12" saves nothing, while stored "11" is replaced by "12".
     */
    public void updateLockNum() {
        PropertiesModel propertiesModel = ApkUtil.getProperties();
        int lockNum = daoHelper.countPendingFiles();
        if (!String.valueOf(lockNum).equals(propertiesModel.DATA_FILE_LOCKNUM)) {
            propertiesModel.DATA_FILE_LOCKNUM = String.valueOf(lockNum);
            ApkUtil.saveProperties(propertiesModel);
        }
    }
}
