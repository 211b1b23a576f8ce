/*
 * Drives the large-file cleaning screen. A scan on an I/O thread turns a non-null scan result into
 * five TrashGroups (other, video, audio, image, APK), and the main thread then reports progress
 * and sizes to the view. Group and child check events keep three things in step: the running
 * selectedSize, each group's chooseSize and status, and the selectedPaths list. showDeleteDialog
 * hands selectedPaths to a LargeFileDeleteDialog. Its result callback removes each deleted path
 * from the groups, lowers selectedSize and totalSize, and pushes the new sizes to the view.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.content.Context;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.data.UseReportManager;
import com.cylerix.android.keepsafe.data.model.LargeFileBean;
import com.cylerix.android.keepsafe.data.model.LargeFiles;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.skyunion.android.base.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LargeFileCleanPresenter extends BasePresenter<LargeFileCleanContract.View> implements LargeFileCleanContract.Presenter {

    /**
     * 是否在扫描中
     */
    private boolean scanning = false;
    /**
     * Sum in bytes of the selected children. It is raised and lowered by the check handlers and
     * lowered again by removals after deletion.
     */
    private long selectedSize;
    /**
     * Total size of all found files. It is set when a scan finishes and lowered as files are
     * deleted.
     */
    private long totalSize;

    private LargeFiles largeFiles;
    private List<TrashGroup> groups = new ArrayList<>();
    /**
     * Paths of the selected children, kept without duplicates. The delete dialog receives this
     * same list object through setPaths.
     */
    private List<String> selectedPaths = new ArrayList<>();

    public LargeFileCleanPresenter(Context context, LargeFileCleanContract.View view) {
        super(context, view);
    }


    @Override
    public List<TrashGroup> getGroups() {
        return groups;
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void startScan() {
        // Set before the work is queued, so isScanning reports true while the I/O thread runs.
        scanning = true;
        // Errors go to ignoreError, then onScanFinished still runs so scanning is reset.
        Observable.just(1)
                .map(Integer -> scanFiles(Integer))
                .compose(viewRef.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> onScanFinished(aBoolean),
                        throwable -> {
                            ignoreError(throwable);
                            onScanFinished(false);
                        });
    }

    private Boolean scanFiles(Integer integer) throws Exception {
        // Runs on the I/O thread. If the scan returns null, no groups are added and onScanFinished
        // later reports a total of 0.
        largeFiles = CleanUtils.getInstance().getLargeFiles(false);
        if (largeFiles != null) {
            // 类型: 6 其他, 9 视频, 10 音频, 8 图片, 4 APK
            addGroup(largeFiles.getOtherList(), largeFiles.getOtherSize(), 6);
            addGroup(largeFiles.getVideoList(), largeFiles.getVideoSize(), 9);
            addGroup(largeFiles.getAudioList(), largeFiles.getAudioSize(), 10);
            addGroup(largeFiles.getImageList(), largeFiles.getImageSize(), 8);
            addGroup(largeFiles.getApkList(), largeFiles.getApkSize(), 4);
        }
        return true;
    }

    private void onScanFinished(Boolean aBoolean) throws Exception {
        scanning = false;
        // Progress is forced to 100 whether the scan succeeded or ended in an error.
        viewRef.get().setProgress(100);
        totalSize = largeFiles != null ? largeFiles.getTotalSize() : 0;
        viewRef.get().showSizes(totalSize, selectedSize);
    }

    /**
     * The totalSize parameter shadows the field, so only the group's total is set here. That total
     * is the scan's per-type size, not a sum of the children's sizes.
     */
    private void addGroup(List<LargeFileBean> list, long totalSize, int type) {
        String title;
        int small_icon;
        // Any type other than 9, 10, 8 or 4 falls through to the "other" title and icon, which is
        // how 6 is handled.
        if (type == 9) {
            title = context.getString(R.string.Largefile_video);
            small_icon = com.ikeepapps.android.novasecurity.R.drawable.ic_whatsapp_video;
        } else if (type == 10) {
            title = context.getString(R.string.Largefile_voice);
            small_icon = com.ikeepapps.android.novasecurity.R.drawable.ic_whatsapp_voice;
        } else if (type == 8) {
            title = context.getString(R.string.Largefile_picture);
            small_icon = com.ikeepapps.android.novasecurity.R.drawable.ic_whatsapp_pic;
        } else if (type == 4) {
            title = context.getString(R.string.Largefile_apk);
            small_icon = com.ikeepapps.android.novasecurity.R.drawable.ic_largefile_apk;
        } else {
            title = context.getString(R.string.Largefile_other);
            small_icon = com.ikeepapps.android.novasecurity.R.drawable.ic_whatsapp_file;
        }
        List<TrashChild> children = new ArrayList<>();
        TrashGroup group = new TrashGroup();
        group.setTotalSize(totalSize);
        group.setChooseSize(0);
        group.setName(title);
        group.setIconResId(small_icon);
        group.setExpand(false);
        group.setChecked(false);
        group.setStatus(0);
        // Each bean becomes an unselected child tagged with the group's type and named by the last
        // segment of its path. For example, a path ending in /Movies/trip.mp4 gives the name
        // trip.mp4.
        for (LargeFileBean bean : list) {
            File file = new File(bean.path);
            TrashChild item = new TrashChild();
            item.setName(file.getName());
            item.setPath(bean.path);
            item.setSelect(false);
            item.setSize(bean.size);
            item.setTrashType(type);
            item.setApkInfo(bean.apkInfo);
            children.add(item);
        }
        group.setChildList(children);
        group.setType(type);
        groups.add(group);
    }

    @Override
    public void onGroupChecked(int groupPosition, boolean isChecked, TrashGroup parent) {
        // 状态: 0 未选, 1 部分选中, 2 全选
        final int status = parent.getStatus();
        // The passed isChecked is replaced by a value chosen from the group's current status. A
        // tap on an empty or partial group selects all, and a tap on a full group clears it.
        // Example: with total 300 and chooseSize 100 (status 1), 200 is added to selectedSize and
        // status becomes 2; tapping again subtracts 300 and sets status 0.
        switch (status) {
            case 0: {
                selectedSize += parent.getTotalSize();
                parent.chooseSize = parent.getTotalSize();
                parent.setStatus(2);
                isChecked = true;
                break;
            }

            case 1: {
                selectedSize += (parent.getTotalSize() - parent.getChooseSize());
                parent.chooseSize = parent.getTotalSize();
                parent.setStatus(2);
                isChecked = true;
                break;
            }

            case 2: {
                selectedSize -= parent.getTotalSize();
                parent.chooseSize = 0L;
                parent.setStatus(0);
                isChecked = false;

                break;
            }
        }

        List<TrashChild> children = parent.childList;
        // addSelectedPath skips paths already listed, so children that were selected earlier one
        // by one are not added twice.
        for (TrashChild bean : children) {
            if (isChecked) {
                addSelectedPath(bean.path);
            } else {
                removeSelectedPath(bean.path);
            }
        }
        setChildrenSelected(isChecked, children);
        viewRef.get().setSelectedSize(selectedSize);
    }

    private void addSelectedPath(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    private void removeSelectedPath(String path) {
        selectedPaths.remove(path);
    }

    @Override
    public void onChildChecked(int groupPosition, int itemPosition, boolean isChecked, TrashGroup parent, TrashChild item) {
        // Only the counters and paths change here; the child's isSelect flag is not set.
        // computeGroupStatus below therefore reads whatever value the caller has already put on
        // item.
        if (isChecked) {
            selectedSize += item.getSize();
            parent.addChooseSize(item.getSize());
            addSelectedPath(item.path);
        } else {
            selectedSize -= item.getSize();
            parent.remChooseSize(item.getSize());
            removeSelectedPath(item.path);
        }

        parent.setStatus(computeGroupStatus(parent.childList));
        viewRef.get().setSelectedSize(selectedSize);

    }

    /**
     * Returns 0 when no child is selected, 2 when all are, and 1 otherwise. An empty childList
     * gives 0 because the zero check comes first. Example: three children with two selected gives
     * 1.
     */
    private int computeGroupStatus(List<TrashChild> childList) {
        List<TrashChild> list = new ArrayList<>();
        for (TrashChild bean : childList) {
            if (bean.isSelect) {
                list.add(bean);
            }
        }

        if (list.size() == 0) {
            return 0;
        } else if (list.size() == childList.size()) {
            return 2;
        } else {
            return 1;
        }

    }

    private void setChildrenSelected(boolean isSelected, List<TrashChild> children) {
        for (TrashChild bean : children) {
            bean.setSelect(isSelected);
        }
    }

    /**
     * 清理选中的文件，从列表移除
     *
     * @param path
     * @param parent
     */
    private boolean removeChildByPath(String path, TrashGroup parent) {
        // Returns true after removing the first child whose path matches. Returns false if none
        // matches or the group has no children.
        List<TrashChild> childList = parent.getChildList();
        if (childList == null || childList.isEmpty()) {
            return false;
        }
        Iterator<TrashChild> iterator = childList.iterator();
        while (iterator.hasNext()) {
            TrashChild bean = iterator.next();
            if (path.equals(bean.getPath())) {
                // Paths reaching here come from the dialog, which only deletes entries of
                // selectedPaths. Taking the size off selectedSize therefore undoes an earlier add.
                selectedSize -= bean.getSize();
                totalSize -= bean.getSize();
                parent.remChooseSize(bean.getSize());
                parent.remTotalSize(bean.getSize());
                removeSelectedPath(path);
                iterator.remove();
                // Example: a group of three children with two selected has status 1. Deleting one
                // selected child leaves one of two selected, which is still status 1.
                parent.setStatus(computeGroupStatus(parent.childList));
                return true;
            }
        }
        return false;
    }


    @Override
    public void showDeleteDialog() {

        UpEventUtil.reportEventWithContext("Largefile_Cleanning_Show", context);
        LargeFileDeleteDialog dialog = new LargeFileDeleteDialog();
        dialog.setCallBack(new LargeFileDeleteDialog.CompleteCallBack() {
            @Override
            public void onResult(boolean success, List<String> paths) {
                // When the activity is finishing, every list and view update is skipped, including
                // the ad offer.
                if (viewRef.get().getActivity().isFinishing()) {
                    return;
                }
                if (paths != null && !paths.isEmpty()) {
                    UpEventUtil.reportEventWithContext("Largefile_CleanSuccessful_Show", context);
                    String num = String.valueOf(paths.size());
                    String text = context.getString(R.string.Largefile_deletesuccessful, num);
                    ToastUtils.showToast(text);
                    // Each deleted path is tried against the groups in order until one of them
                    // removes it.
                    for (String path : paths) {
                        for (TrashGroup group : groups) {
                            boolean b = removeChildByPath(path, group);
                            if (b) {
                                break;
                            }
                        }
                        // removeChildByPath has usually dropped the path already. This loop still
                        // drops it when no group held it.
                        Iterator<String> iterator = selectedPaths.iterator();
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            if (next.equals(path)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
                // Runs for both success and failure results, so the view gets the sizes as they
                // now stand.
                viewRef.get().setSelectedSize(selectedSize);
                viewRef.get().setTotalSize(totalSize, true);
                viewRef.get().offerInterstitialAd();
            }

            @Override
            public void onCancel() {
                viewRef.get().offerInterstitialAd();
            }
        });
        // The dialog starts deleting from this list as soon as its views are set up.
        dialog.setPaths(selectedPaths);
        // Reporting runs before the finishing check, so it happens even when the dialog is not
        // shown.
        reportSelectedSize();
        if (!viewRef.get().getActivity().isFinishing()) {
            dialog.show(viewRef.get().getActivity().getSupportFragmentManager());
        }
    }

    private void reportSelectedSize() {
        long size = 0;
        for (String path : selectedPaths) {
            // File.length gives 0 for a file that no longer exists, so such paths add nothing to
            // the sum.
            size += new File(path).length();
        }
        UseReportManager.INSTANCE.recordLaunchTime(size);
    }

    /**
     * Scan errors are dropped here. The caller resets scanning afterwards.
     */
    private static void ignoreError(Throwable throwable) throws Exception {

    }
}
