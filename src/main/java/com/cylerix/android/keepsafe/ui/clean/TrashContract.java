/*
 * Declares the scan-and-clean screen's view callbacks in a nested View interface. They cover
 * showing and hiding a loader around the scan, progress and per-item updates by trash type, a size
 * summary, an empty state, and hooks for when the scan and the clean finish.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.app.Activity;

import com.skyunion.android.base.IBaseView;
import com.skyunion.android.base.utils.model.StorageSize;

/**
 * Contract scan trash
 */

public interface TrashContract {
    interface View extends IBaseView<Object> {
        /**
         * Show Scan Loading
         */
        void showScanLoading();

        /**
         * Hide Scan loading
         */
        void hideScanLoading();

        /**
         * Scan finished
         */
        void onScanFinish();

        /**
         * Clean finished
         */
        void onCleanFinish();

        void showEmptyState();
        void updateProgress(int trashType);
        void updateScanItem(int count, int trashType, String originPath);
        /**
         * Takes the raw byte size and item count alongside two already converted StorageSize
         * values for abandoned files.
         */
        void showTrashSize(long size, int count, StorageSize abandonedFileSize, StorageSize abandonedFileTotalSize);

        Activity getHostActivity();
        void recordUpEvent(String id);

        void showCleanResult();
    }
}
