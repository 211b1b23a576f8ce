/*
 * Scans storage for APK files, splits them into an installed group and a not-installed group for
 * the view, tracks the user's selection, and deletes the selected files through a dialog.
 * loadApkList runs the scan on an io thread and hands the rebuilt groups to the view on the main
 * thread. The check callbacks keep selectedSize, each group's chosen size and status, and
 * selectedPaths in step. The delete dialog's result then takes the deleted paths back out of all
 * of these, and out of apkTrash's size.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.data.UseReportManager;
import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.ApkTrash;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager;
import com.cylerix.android.keepsafe.ui.largefile.LargeFileDeleteDialog;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.skyunion.android.base.BasePresenter;
import com.skyunion.android.base.utils.PermissionsHelper;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkManagePresenter extends BasePresenter<ApkManageContract.View> {

    /**
     * Latest scan result; its size is reduced as files are deleted.
     */
    private ApkTrash apkTrash;

    /**
     * The same list object is passed to showApkGroups and updateGroups, so edits here change what
     * the view was given.
     */
    private List<TrashGroup> trashGroups = new ArrayList<>();
    private int installedCount;
    private int uninstallCount;
    /**
     * Running total of the selected files' sizes; it is only adjusted by increments and never
     * recomputed from the children.
     */
    private long selectedSize;
    /**
     * Paths picked for deletion; selectPath keeps it free of duplicates.
     */
    private List<String> selectedPaths = new ArrayList<>();

    public ApkManagePresenter(Context context, ApkManageContract.View view) {
        super(context, view);
    }

    public boolean hasStoragePermission() {
        return PermissionsHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    public void requestStoragePermission(RationaleListener rationaleListener) {
        BaseActivity activity = viewRef.get().getBaseActivity();
        PermissionsHelper.requestPermissions(activity, rationaleListener, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * The Boolean emitted by scanApks is not read; the view always gets trashGroups, which is
     * empty when nothing was found. Scan errors go to ignoreError, so a failed scan reaches the
     * view as no callback at all.
     */
    public void loadApkList() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> scanApks(emitter)).
                compose(viewRef.get().bindToLifecycle()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(o -> onApksLoaded(o), e -> ignoreError(e));
    }

    private void scanApks(ObservableEmitter emitter) throws Exception {
        apkTrash = CleanUtils.getInstance().getApkTrash(false);
        boolean hasData = buildTrashGroups();
        emitter.onNext(hasData);
    }

    private void onApksLoaded(Object o) throws Exception {
        viewRef.get().showApkGroups(trashGroups, installedCount, uninstallCount);
    }

    /**
     * Clears the old groups and counts first, then adds a group only if it has children, so
     * trashGroups ends with zero to two entries, installed first. Returns false when there are no
     * files. Example: 3 installed and 0 not installed gives one group, installedCount 3 and
     * uninstallCount 0.
     */
    private boolean buildTrashGroups() {
        trashGroups.clear();
        installedCount = uninstallCount = 0;
        if (apkTrash == null || apkTrash.getFileList() == null || apkTrash.getFileList().isEmpty()) {
            return false;
        }

        TrashGroup installedGroup = new TrashGroup();
        List<TrashChild> installedChildren = new ArrayList<>();
        TrashGroup uninstalledGroup = new TrashGroup();
        List<TrashChild> uninstalledChildren = new ArrayList<>();
        for (ApkInfo apkInfo : apkTrash.getFileList()) {
            TrashChild trashChild = new TrashChild();
            trashChild.setApkInfo(apkInfo);
            trashChild.setName(apkInfo.getAppName());
            trashChild.setTrashType(4);
            trashChild.setPath(apkInfo.getPath());
            trashChild.setSize(apkInfo.getSize());
            // Every child starts unselected, which matches the zero chosen size and status 0 that
            // fillGroup sets.
            trashChild.setSelect(false);
            if (apkInfo.isInstalled()) {
                installedChildren.add(trashChild);
            } else {
                uninstalledChildren.add(trashChild);
            }
        }

        if (!installedChildren.isEmpty()) {
            fillGroup(installedGroup, R.string.Softwaremanagement_installed, installedChildren);
            installedCount = installedChildren.size();
            trashGroups.add(installedGroup);
        }
        if (!uninstalledChildren.isEmpty()) {
            fillGroup(uninstalledGroup, R.string.Softwaremanagement_uninstall1, uninstalledChildren);
            uninstallCount = uninstalledChildren.size();
            trashGroups.add(uninstalledGroup);
        }
        return true;
    }

    /**
     * The group title is the string resource formatted with the child count; the resource id is
     * kept so the title can be rebuilt after deletions. Example: children of 10 MB and 20 MB give
     * a totalSize of 30 MB.
     */
    private void fillGroup(TrashGroup group, int nameResId, List<TrashChild> children) {
        group.setName(context.getString(nameResId, String.valueOf(children.size())));
        group.setNameResId(nameResId);
        group.setChecked(false);
        long total = 0;
        for (TrashChild it : children) {
            total += it.getSize();
        }
        group.setTotalSize(total);
        group.setChooseSize(0);
        group.setStatus(0);
        group.setChildList(children);
    }

    /**
     * Finds the first child with this path and subtracts its size from selectedSize, apkTrash, and
     * the group's chosen and total sizes. Treating the child as selected fits, because the deleted
     * paths come from selectedPaths. Returns true only on a match, which lets the caller stop
     * searching the other groups; path must be non-null.
     */
    private boolean removeDeletedChild(String path, TrashGroup group) {
        List<TrashChild> children = group.getChildList();
        if (children == null || children.isEmpty()) {
            return false;
        }

        Iterator<TrashChild> it = children.iterator();
        while (it.hasNext()) {
            TrashChild trashChild = it.next();
            if (path.equals(trashChild.getPath())) {
                selectedSize -= trashChild.getSize();
                apkTrash.setSize(apkTrash.getSize() - trashChild.getSize());
                group.remChooseSize(trashChild.getSize());
                group.remTotalSize(trashChild.getSize());
                unselectPath(path);

                it.remove();
                // The status is recomputed from the remaining children after removal, so it stays
                // consistent with their select flags.
                group.setStatus(computeGroupStatus(group.childList));
                return true;
            }
        }
        return false;
    }

    public void showDeleteDialog() {
        UpEventUtil.reportEventWithContext("SoftwareManagement_ApkManagement_Delete_Deleting_Show", context);
        LargeFileDeleteDialog dialog = new LargeFileDeleteDialog();
        dialog.setCallBack(new LargeFileDeleteDialog.CompleteCallBack() {
            @Override
            public void onCancel() {
                viewRef.get().hideLoading();
            }

            @Override
            public void onResult(boolean success, List<String> paths) {
                BaseActivity activity = viewRef.get().getBaseActivity();
                // Results that arrive after the activity is gone or finishing are dropped without
                // touching state.
                if (activity == null || activity.isFinishing()) return;

                if (success) {
                    UpEventUtil.reportEventWithContext("SoftwareManagement_ApkManagement_Delete_DeleteSuccess_Show", context);
                    ToastUtils.showToast(context.getString(R.string.WhatsAppCleaning_DeleteSuccess));
                }
                if (paths == null || paths.isEmpty()) {
                    viewRef.get().hideLoading();
                    return;
                }

                // For each deleted path, the path is removed from the first group holding it and
                // from selectedPaths. The explicit selectedPaths loop also covers paths that were
                // not found in any group. The global clean manager is then told about the path.
                for (String path : paths) {
                    for (TrashGroup trashGroup : trashGroups) {
                        if (removeDeletedChild(path, trashGroup)) {
                            break;
                        }
                    }

                    Iterator<String> it = selectedPaths.iterator();
                    while (it.hasNext()) {
                        if (it.next().equals(path)) {
                            it.remove();
                            break;
                        }
                    }
                    TrashCleanGlobalManager.getInstance().cleanApk(path);
                }

                // Emptied groups are dropped, and the remaining ones get titles with the new
                // count. Example: deleting 2 of 5 installed APKs renames that group with 3.
                Iterator<TrashGroup> it = trashGroups.iterator();
                while (it.hasNext()) {
                    TrashGroup group = it.next();
                    if (group.getChildList() == null || group.getChildList().isEmpty()) {
                        it.remove();
                    } else {
                        group.setName(context.getString(group.getNameResId(), String.valueOf(group.getChildList().size())));
                    }
                }
                viewRef.get().updateGroups(trashGroups);
                viewRef.get().updateSelectedSize(selectedSize);
                viewRef.get().hideLoading();
            }
        });
        // The dialog gets the presenter's own list; no copy is made here.
        List<String> selPaths = selectedPaths;
        dialog.setPaths(selPaths);
        reportSelectedSize();
        dialog.show(viewRef.get().getBaseActivity().getSupportFragmentManager());
    }

    /**
     * Sums the current on-disk lengths of the selected files rather than the sizes held in the
     * children; File.length gives 0 for a missing file.
     */
    private void reportSelectedSize() {
        long size = 0L;
        for (String filePath : selectedPaths) {
            size += (new File(filePath)).length();
        }

        UseReportManager.INSTANCE.recordSessionTime(size);
    }

    /**
     * Returns silently if the file is gone. The intent carries a FileProvider content URI with the
     * APK MIME type, and the read-grant flag lets the installer open it. Any exception, such as
     * the file lying outside the provider's configured paths, is printed and swallowed.
     */
    public void installApk(String path) {
        File file = new File(path);
        if (!file.exists()) return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.DEFAULT");
            BaseActivity activity = viewRef.get().getBaseActivity();
            intent.setDataAndType(FileProvider.getUriForFile(activity, "com.ikeepapps.android.novasecurity.fileprovider", file), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The group's current status, not isChecked, decides the toggle: 0 or 1 selects everything and
     * 2 clears it; isChecked is used only for any other status. Example for status 1 with
     * totalSize 100 and chooseSize 30: selectedSize grows by 70 and chooseSize becomes 100.
     */
    public void onGroupCheckChanged(int parentPos, boolean isChecked, TrashGroup group) {
        boolean select;
        switch (group.getStatus()) {
            case 0: {
                selectedSize += group.getTotalSize();
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                select = true;
                break;
            }
            case 1: {
                selectedSize += group.getTotalSize() - group.getChooseSize();
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
                select = true;
                break;
            }
            case 2: {
                selectedSize -= group.getTotalSize();
                group.chooseSize = 0;
                group.setStatus(0);
                select = false;
                break;
            }
            default: {
                select = isChecked;
                break;
            }
        }

        // Every child's path and select flag is brought into line with the group.
        for (TrashChild it : group.childList) {
            if (select) {
                selectPath(it.path);
            } else {
                unselectPath(it.path);
            }
        }
        setChildrenSelected(select, group.childList);
        viewRef.get().updateSelectedSize(selectedSize);
    }

    private void selectPath(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    private void unselectPath(String path) {
        selectedPaths.remove(path);
    }

    /**
     * isSelect is the child's new state. The child's own isSelect flag is not changed here, so
     * computeGroupStatus reads the flags as they stand at the call.
     */
    public void onChildCheckChanged(int groupPos, int childPos, boolean isSelect, TrashGroup group, TrashChild child) {
        if (isSelect) {
            selectedSize += child.getSize();
            group.addChooseSize(child.getSize());
            selectPath(child.path);
        } else {
            selectedSize -= child.getSize();
            group.remChooseSize(child.getSize());
            unselectPath(child.path);
        }
        group.setStatus(computeGroupStatus(group.childList));
        viewRef.get().updateSelectedSize(selectedSize);
    }

    // 0: nothing selected, 1: partly selected, 2: all selected
    private int computeGroupStatus(List<TrashChild> children) {
        // For an empty list, the zero test comes first and gives 0. Example: 2 of 3 selected gives
        // 1.
        List<TrashChild> selectedChildren = new ArrayList<>();
        for (TrashChild trashChild : children) {
            if (trashChild.isSelect) selectedChildren.add(trashChild);
        }
        if (selectedChildren.size() == 0) {
            return 0;
        } else if (selectedChildren.size() == children.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    // Errors while loading the APK list are ignored.
    private static void ignoreError(Throwable e) throws Exception {
    }

    private void setChildrenSelected(boolean b, List<TrashChild> list) {
        for (TrashChild child : list) {
            child.setSelect(b);
        }
    }
}
