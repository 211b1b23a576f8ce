/*
 * Recycle bin for one file type, shown as a flat vertical list with no day headers, where
 * RecycleFileAdapter is bound straight to LockFile items. Taps in edit mode toggle a file's
 * checked flag and its membership in selectedFiles. Restore clears each file's delete time and
 * saves it, then recounts pending files. After a completed delete only the selected files are
 * pruned, while an interruption reloads the whole list from the database.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.RecycleFileAdapter;
import com.cylerix.android.safebox.data.model.LockFile;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.skyunion.android.base.utils.L;

import java.util.ArrayList;
import java.util.List;

public class RecycleFileFragment extends BaseRecycleFragment {
    /**
     * Used both to query deleted records and as sp_file_type for RecycleBinService.
     */
    private int fileType = 7;

    private RecycleFileAdapter adapter;

    @Override
    protected List<LockFile> loadFiles() {
        return daoHelper.queryDeletedFilesByType(fileType);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The adapter starts on its own freshly loaded list; later setNewData calls hand it
        // lockFiles instead.
        adapter = new RecycleFileAdapter(loadFiles());
        adapter.setEmptyView(getEmptyView());
        adapter.setHeaderView(getHeaderView());
        adapter.setFooterView(getFooterView());
    }

    @Override
    protected int getFileType() {
        return fileType;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected RecyclerView.Adapter getRecycleAdapter() {
        return adapter;
    }

    @Override
    protected void onDeleteComplete() {
        // Unlike the media grid, the whole selection is cleared after the pruned list is shown.
        ArrayList<LockFile> lockFileList = new ArrayList<>(selectedFiles);
        lockFiles.removeAll(lockFileList);
        adapter.setNewData(lockFiles);
        selectedFiles.clear();
    }

    @Override
    protected void onDeleteInterrupted() {
        // Reloads from the database instead of reading a saved list, and selectedFiles is left
        // unchanged.
        lockFiles = loadFiles();
        adapter.setNewData(lockFiles);
    }

    @Override
    protected void refreshSelectState() {
        selectAll(isSelectAll, isEdit);
    }

    private void selectAll(boolean isSelectAll, boolean isEdit) {
        // Every row's checked flag follows isSelectAll; setEditMode runs before setNewData so the
        // rows redraw in the current mode.
        for (LockFile lockFile : lockFiles) {
            lockFile.setChecked(isSelectAll);
        }
        adapter.setEditMode(isEdit);
        adapter.setNewData(lockFiles);
    }

    /**
     * 恢复
     */
    @Override
    protected void restoreFiles(ArrayList<LockFile> list) {
        for (LockFile file : list) {
            // A delete time of 0 is saved for each file; the list and selection are then pruned
            // and updateLockNum recounts pending files.
            file.setDeleteTime(0L);
            daoHelper.updateFile(file);
        }
        lockFiles.removeAll(list);
        adapter.setNewData(lockFiles);

        selectedFiles.removeAll(list);

        updateLockNum();
    }

    @Override
    protected View getEmptyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.empty_view_recycle_bin, null, false);
    }

    @Override
    protected View getFooterView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_file_list_footer, null, false);
    }

    @Override
    public void initListener() {
        super.initListener();

        // item 点击切换选中状态
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                L.debug("Restore click " + "position " + position);
                if (!isEdit) {
                    return;
                }

                // Rows are plain LockFile items here, so no section unwrapping is needed.
                LockFile item = (LockFile) adapter.getItem(position);
                if (item == null) {
                    return;
                }

                // Membership follows the flag before it is flipped, so updateMenu already sees the
                // new selection when it picks a bar.
                if (item.isChecked()) {
                    selectedFiles.remove(item);
                    L.debug("Restore click " + "remove" + item.getFilePath());
                } else {
                    selectedFiles.add(item);
                    L.debug("Restore click " + "add" + item.getFilePath());
                }
                L.debug("Restore click " + selectedFiles.size());
                updateMenu();

                item.setChecked(!item.isChecked());
                adapter.refreshNotifyItemChanged(position);
            }
        });
    }
}
