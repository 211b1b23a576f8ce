/*
 * Adapter for a list of LockFile rows with a multi-select edit mode. The selection is a set of
 * file paths, and that same set object is handed to every row holder as it binds. The select-all
 * and read-out methods walk the adapter's data list and match rows by path. As a result, returned
 * selections follow list order. Switching edit mode always clears the selection.
 */
package com.cylerix.android.safebox.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.safebox.adapter.holder.FileListItemViewHolder;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.skyunion.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class FileListAdater extends BaseRecyclerAdapter {

    /**
     * Read by every bind to decide whether each row shows its check box.
     */
    private boolean editMode = false;
    /**
     * Keys are file paths, so rows that share a path share one selection state.
     */
    private HashSet<String> selectedKeys = new HashSet<>();

    @Override
    protected void onBindItemView(View view, Object data, int position) {
        bindItem((FileListItemViewHolder) view, (LockFile) data, position);
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int type) {
        return createItemHolder(parent, type);
    }

    protected FileListItemViewHolder createItemHolder(ViewGroup parent, int type) {
        return new FileListItemViewHolder(parent.getContext());
    }

    protected void bindItem(FileListItemViewHolder holder, LockFile item, int pos) {
        holder.setShowCheck(editMode);
        // The holder gets the live set rather than a copy, so later toggles are visible to it at
        // its next bind.
        holder.setCheckMap(selectedKeys);
        holder.bind(item);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Entering or leaving edit mode drops any selection and redraws all rows, because
        // selectAll(false) calls notifyDataSetChanged.
        selectAll(false);
    }

    /**
     * Only flips the key in the set and does not redraw anything, so the caller has to refresh the
     * affected row.
     */
    public void toggleSelection(String key) {
        if (selectedKeys == null) {
            return;
        }
        if (selectedKeys.contains(key)) {
            selectedKeys.remove(key);
        } else {
            selectedKeys.add(key);
        }
    }

    public void selectAll(boolean select) {

        if (selectedKeys == null) {
            return;
        }
        if (!selectedKeys.isEmpty()) {
            selectedKeys.clear();
        }
        if (select) {
            // filelist 里取出所有
            ArrayList<LockFile> allData = (ArrayList<LockFile>) getDataList();
            // Two rows with the same path add one key. For example, three rows where two share a
            // path give getSelectedCount 2, while getSelectedFiles returns all 3 rows.
            for (LockFile media : allData) {
                selectedKeys.add(media.getFilePath());
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(String key) {
        if (selectedKeys == null) {
            return false;
        }
        return selectedKeys.contains(key);
    }

    public ArrayList<LockFile> getSelectedFiles() {
        ArrayList<LockFile> result = new ArrayList<>();
        ArrayList<LockFile> allData = (ArrayList<LockFile>) getDataList();
        for (LockFile media : allData) {
            if (isSelected(media.getFilePath())) {
                result.add(media);
            }
        }
        return result;
    }

    public ArrayList<Media> getSelectedMedia() {
        ArrayList<Media> result = new ArrayList<>();
        ArrayList<LockFile> allData = (ArrayList<LockFile>) getDataList();
        for (LockFile media : allData) {
            if (isSelected(media.getFilePath())) {
                // Each result is a new Media built from the row's path and name, not the row
                // object itself.
                result.add(new Media(media.getFilePath(), media.getFileName()));
            }
        }
        return result;
    }

    public boolean hasSelection() {
        if (selectedKeys == null) {
            return false;
        }
        return !selectedKeys.isEmpty();
    }

    public int getSelectedCount() {
        if (selectedKeys == null) {
            return 0;
        }
        return selectedKeys.size();
    }

    /**
     * Unlike selectAll(false), this does not redraw, so visible check boxes keep their old state
     * until the next bind.
     */
    public void clearSelection() {
        if (selectedKeys != null) {
            selectedKeys.clear();
        }
    }
}
