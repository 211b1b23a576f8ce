package com.cylerix.android.keepsafe.ui.largefile;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.skyunion.android.base.IBaseView;

import java.util.List;

/**
 * Pairs the interfaces for the large-file screen. The presenter drives the view only through the
 * View methods below.
 */
public class LargeFileCleanContract {

    interface View extends IBaseView<Presenter> {
        /**
         * 设置扫描进度
         *
         * @param value
         */
        void setProgress(float value);

        /**
         * 设置已选中垃圾体积
         *
         * @param selectedSize
         */
        void setSelectedSize(long selectedSize);

        /**
         * 显示
         *
         * @param foundedSize
         * @param selectedSize
         */
        void showSizes(long foundedSize, long selectedSize);

        /**
         * 设置垃圾总大小
         *
         * @param total
         * @param ignoreScanning
         */
        void setTotalSize(long total, boolean ignoreScanning);

        /**
         * 更新UI
         */
        void offerInterstitialAd();

        /**
         * The presenter checks isFinishing on this activity before it shows the delete dialog or
         * applies delete results. It also takes the fragment manager from it.
         */
        BaseActivity getActivity();
    }

    interface Presenter {
        /**
         * 开始扫描
         */
        void startScan();

        /**
         * True from startScan until the scan result reaches onScanFinished.
         */
        boolean isScanning();

        /**
         * 获取扫描结果
         *
         * @return
         */
        List<TrashGroup> getGroups();

        /**
         * 某一行组被选中
         *
         * @param groupPosition 行号
         * @param isChecked     是否被选中了
         */
        void onGroupChecked(int groupPosition, boolean isChecked, TrashGroup parent);

        /**
         * 某一行子被选中
         *
         * @param groupPosition 组
         * @param isChecked     是否被选中了
         */
        void onChildChecked(int groupPosition, int itemPosition, boolean isChecked, TrashGroup parent, TrashChild item);

        /**
         * Shows the dialog that deletes every path in the current selection.
         */
        void showDeleteDialog();
    }
}
