/*
 * Recycle bin grid for media files, where rows are RecycleBinSection items: a header before each
 * run of files sharing getLastDay, followed by those files. Each rebuild method clears the shared
 * sections list, resets currentDay, walks the files while emitting a header whenever the day
 * changes, then hands the same list to the adapter. Headers carry either the select or the
 * cancel-select label, and that label is read back to decide what a header tap does. Item taps
 * toggle single files, header taps select or clear a whole day queried from the database, and the
 * bus callbacks prune removed files and rebuild.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.RecycleBinAdapter;
import com.cylerix.android.safebox.adapter.section.RecycleBinSection;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.SpUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.skyunion.android.base.utils.L;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleMediaFragment extends BaseRecycleFragment {
    RecycleBinAdapter adapter;
    /**
     * The single list given to the adapter; every rebuild clears and refills it in place before
     * calling setNewData.
     */
    List<RecycleBinSection> sections = new ArrayList<>();
    /**
     * Day of the last header emitted; -1 means none yet. Every rebuild resets it first.
     */
    private int currentDay = -1;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Must run first, because it creates daoHelper and fills lockFiles, which buildSections
        // reads.
        super.initView(view, savedInstanceState);
        // isEdit is still false on the first build because bus commands are subscribed later in
        // initData, so the headers start with no select label.
        adapter = new RecycleBinAdapter(buildSections(lockFiles));
        adapter.setEmptyView(getEmptyView());
        adapter.setHeaderView(getHeaderView());
        adapter.setFooterView(getFooterView());
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Four cells per row.
        return new GridLayoutManager(getContext(), 4);
    }

    @Override
    protected RecyclerView.Adapter getRecycleAdapter() {
        return adapter;
    }

    @Override
    public void initListener() {
        // item 点击切换选中状态
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                // Taps change nothing outside edit mode.
                if (!isEdit) {
                    return;
                }

                if (adapter.getItem(position) == null) {
                    return;
                }
                LockFile file = ((RecycleBinSection) adapter.getItem(position)).t;
                if (file == null) {
                    return;
                }
                // The set is updated from the old checked flag before the flag is flipped: tapping
                // an unchecked file adds it, updateMenu then shows menuClick, and the file becomes
                // checked.
                if (file.isChecked()) {
                    selectedFiles.remove(file);
                } else {
                    selectedFiles.add(file);
                }
                updateMenu();
                file.setChecked(!file.isChecked());
                adapter.refreshNotifyItemChanged(position);
                L.debug("RecyclePicFragment onClick >>> " + position);
            }
        });
        // 当天选择 点击事件
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked child is treated as the header's title TextView, whose text also
                // decides the action.
                TextView tvTitle = (TextView) view;
                RecycleBinSection section = (RecycleBinSection) adapter.getItem(position);
                if (section == null) {
                    return;
                }
                // Recovers the day by taking the first integer in the header text, which was built
                // from currentDay through recycle_bin_header_title.
                int day = CommonUtil.parseFirstInt(section.getHeader());

                // The day's files come from the database rather than from lockFiles, so
                // selectDayFiles matches them back to displayed rows by file path.
                List<LockFile> dayFiles = daoHelper.queryFilesByStatus(day);
                // 判断item 是什么状态,当前需要动作与 item 状态一致
                boolean select = false;
                // A label reading select means the whole day gets selected and the label flips to
                // cancel-select; any other text clears the day instead.
                if (getString(R.string.select).equals(tvTitle.getText())) {//全选
                    tvTitle.setText(R.string.cancel_select);
                    select = true;
                    selectedFiles.addAll(dayFiles);
                    logEvent("VaultRecentlyDeletedSelectDayClick");
                } else {//取消全选
                    tvTitle.setText(R.string.select);
                    select = false;
                    selectedFiles.removeAll(dayFiles);
                    logEvent("VaultRecentlyDeletedDeselectDayClick");
                }
                updateMenu();
                // Rebuilds every header, so other days' labels are recomputed as well.
                selectDayFiles(dayFiles, select, day);
            }
        });

    }

    /**
     * 更新选中后文件数据
     */
    @Override
    protected void onDeleteComplete() {
        // The copy keeps the removed files available for the set update after lockFiles changes;
        // only those files leave selectedFiles.
        ArrayList<LockFile> lockFileList = new ArrayList<>(selectedFiles);
        lockFiles.removeAll(lockFileList);
        refreshSections(lockFiles);
        selectedFiles.removeAll(lockFileList);
    }

    /**
     * 中断后更新数据
     */
    @Override
    protected void onDeleteInterrupted() {
        // The files stored under sp_delete_medias are dropped from the list and the selection, and
        // the grid is rebuilt without them.
        ArrayList<LockFile> lockFileList = SpUtil.getInstance().getLockFileList("sp_delete_medias");
        lockFiles.removeAll(lockFileList);
        refreshSections(lockFiles);
        selectedFiles.removeAll(lockFileList);
    }

    @Override
    protected void refreshSelectState() {
        selectAll(isSelectAll, isEdit);
    }

    /**
     * 恢复
     */
    @Override
    protected void restoreFiles(ArrayList<LockFile> list) {
        // Each chosen file's record is removed through daoHelper.deleteFile before the rows are
        // pruned.
        deleteFiles(list);
    }

    private void deleteFiles(ArrayList<LockFile> list) {
        for (LockFile file : list) {
            daoHelper.deleteFile(file);
        }
        lockFiles.removeAll(list);
        refreshSections(lockFiles);
        selectedFiles.removeAll(list);
    }

    /**
     * Grouping assumes lockFiles is ordered by lastDay: days 30, 30, 29 give header 30, two files,
     * header 29, one file, while 30, 29, 30 gives three headers. setEditMode runs before
     * setNewData so the new rows draw in the current mode.
     */
    private void selectAll(boolean isSelectAll, boolean isEdit) {
        //全选功能
        sections.clear();
        currentDay = -1;
        for (LockFile file : lockFiles) {
            file.setChecked(isSelectAll);
        }
        for (LockFile file : lockFiles) {
            if (currentDay != file.getLastDay()) {
                currentDay = file.getLastDay();
                if (isSelectAll) {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.cancel_select)));
                } else {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.select)));
                }
            }
            sections.add(new RecycleBinSection(file));
        }
        adapter.setEditMode(isEdit);
        adapter.setNewData(sections);
    }

    // 把数据转成按天的
    private List buildSections(List<LockFile> list) {
        sections.clear();
        currentDay = -1;
        for (LockFile file : list) {
            if (currentDay != file.getLastDay()) {
                currentDay = file.getLastDay();
                if (isEdit) {
                    if (isSelectAll) {
                        sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.cancel_select)));
                    } else {
                        sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.select)));
                    }
                } else {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay)));
                }
            }
            sections.add(new RecycleBinSection(file));
        }
        return sections;
    }

    /**
     * Always builds labelled headers from isSelectAll and leaves the adapter's edit mode as it is.
     */
    private void refreshSections(List<LockFile> list) {
        sections.clear();
        currentDay = -1;
        for (LockFile file : list) {
            if (currentDay != file.getLastDay()) {
                currentDay = file.getLastDay();
                if (isSelectAll) {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.cancel_select)));
                } else {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.select)));
                }
            }
            sections.add(new RecycleBinSection(file));
        }
        adapter.setNewData(sections);
    }

    /**
     * 选中某一天
     */
    private void selectDayFiles(List<LockFile> files, boolean select, int day) {
        sections.clear();
        currentDay = -1;
        // Counts matches only for the debug log.
        int i = 0;
        for (LockFile file : lockFiles) {
            for (LockFile file1 : files) {

                if (file.getFilePath().equals(file1.getFilePath())) {
                    file.setChecked(select);
                    L.debug("RecyclePicFragment setIsCheck " + i);
                    i++;
                }
            }
        }
        // 生成选中数据
        for (LockFile file : lockFiles) {
            if (currentDay != file.getLastDay()) {
                currentDay = file.getLastDay();
                L.debug("RecyclePicFragment setSectionData lastDay " + file.getLastDay());
                if (day == currentDay) {
                    if (select) {
                        sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.cancel_select)));
                    } else {
                        sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.select)));
                    }
                    L.debug("RecyclePicFragment setSectionData select " + select);
                } else {
                    if (isSelectAll) {
                        if (file.isChecked()) {
                            sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.cancel_select)));
                        } else {
                            sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.select)));
                        }
                    } else {
                        if (file.isChecked()) {
                            sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.cancel_select)));
                        } else {
                            sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, currentDay), getString(R.string.select)));
                        }
                    }
                }

            }
            sections.add(new RecycleBinSection(file));
        }
        adapter.setNewData(sections);
    }

    @Override
    protected View getEmptyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.empty_view_recycle_bin, null, false);
    }

    @Override
    protected View getFooterView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.footer_view_recycle_bin, null, false);
    }

    @Override
    protected abstract List<LockFile> loadFiles();

    @Override
    protected abstract int getFileType();
}
