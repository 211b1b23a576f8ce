/*
 * Drives the large file cleaning screen as the view side of LargeFileCleanContract. initData asks
 * the presenter to start scanning, and the presenter calls back with progress, sizes and an ad
 * offer. initView must have run before showSizes or setTotalSize, because it creates the outer
 * header adapter and the header's two size text views. Check changes go to the presenter first,
 * and the list refresh is posted afterwards on the handler. The adShowable flag links
 * offerInterstitialAd and onDestroy, while the back key and the clean button each pass through a
 * confirmation step before finishing or deleting.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.common.dialog.CommonDialog;
import com.skyunion.android.base.coustom.view.adapter.expandable.HFNestedAdapterDivider;
import com.skyunion.android.base.coustom.view.recycler.HFRecyclerAdapter;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

public class LargeFileCleanActivity extends BaseActivity implements LargeFileCleanContract.View {

    @BindView(com.cylerix.android.keepsafe.R.id.btn_clean)
    Button mBtnClean;
    @BindView(com.ikeepapps.android.novasecurity.R.id.scan_view)
    LargeFileScanView mScanView;
    @BindView(com.android.skyunion.baseui.R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_content)
    View mLayoutContent;
    @BindView(com.cylerix.android.keepsafe.R.id.layout_empty)
    View mLayoutEmpty;

    private TextView trashSizeView;
    private TextView trashSizeTypeView;

    private LargeFileCleanContract.Presenter presenter;
    private LargeFileCleanExpandAdapter expandAdapter;
    private HFRecyclerAdapter adapter;
    /**
     * Created together with the activity on the main thread, so posted refreshes run there after
     * the current callback returns.
     */
    private Handler handler = new Handler();

    /**
     * Starts as true. Both offerInterstitialAd and onDestroy set it to false.
     */
    private boolean adShowable = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_large_file_clean;
    }

    @Override
    protected void initPresenter() {
        presenter = new LargeFileCleanPresenter(this, this);
    }

    @Override
    protected void initView(Bundle bundle) {
        // Stores the first-visit flag as false and the current time in milliseconds before any
        // view setup.
        SPHelper.getInstance().putBoolean("is_first_to_largefile_clean", false);
        SPHelper.getInstance().putLong("last_large_file_use_time", System.currentTimeMillis());
        setStatusBarColor(R.color.gradient_blue_start);
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));
        titleBar.setSubPageTitle(com.android.skyunion.bonus.R.string.Largefile_title);
        TextView tvEmpty = mLayoutEmpty.findViewById(com.cylerix.android.keepsafe.R.id.tv_empty);
        tvEmpty.setText(com.android.skyunion.bonus.R.string.PictureCleanup_None);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        HFNestedAdapterDivider divider = new HFNestedAdapterDivider(this, LinearLayoutManager.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.h_divider_between_group));
        mRecyclerView.addItemDecoration(divider);
        adapter = new HFRecyclerAdapter();
        // The header is inflated with the recycler view as its parent but is not attached to it;
        // it is handed to the outer adapter instead. The two size views are kept so that
        // setTotalSize can update them.
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_large_file_clean_top_info, mRecyclerView, false);
        trashSizeView = layout.findViewById(com.cylerix.android.keepsafe.R.id.trash_size);
        trashSizeTypeView = layout.findViewById(com.cylerix.android.keepsafe.R.id.trash_size_type);
        adapter.addHeaderView(layout);
        mRecyclerView.setAdapter(adapter);
        // Interstitial loading starts with the view, so the unit may already be ready when
        // offerInterstitialAd runs.
        AdManager.Companion.loadAd(AdManager.UNIT_INTERSTITIAL);
    }

    @Override
    protected void initListener() {
        AdManager.Companion.prepareAds();
    }

    @Override
    protected void initData() {
        presenter.startScan();
    }

    @Override
    public void setProgress(float progress) {
        mScanView.setProgress(progress);
    }

    /**
     * Each call builds a fresh expandable adapter over presenter.getGroups(), installs it inside
     * the header adapter and expands every group. Check listeners are attached to that new
     * adapter.
     */
    @Override
    public void showSizes(long totalSize, long selectedSize) {
        setTotalSize(totalSize, false);
        setSelectedSize(selectedSize);
        expandAdapter = new LargeFileCleanExpandAdapter();
        expandAdapter.setItems(presenter.getGroups());
        expandAdapter.setGroupCheckListener((groupPosition, isChecked, group) -> {
            onGroupCheckChanged(groupPosition, isChecked, group);
        });
        expandAdapter.setChildCheckListener((groupPosition, childPosition, isChecked, group, child) -> {
            onChildCheckChanged(groupPosition, childPosition, isChecked, group, child);
        });
        adapter.setInnerAdapter(expandAdapter);
        expandAdapter.expandAll();
    }

    private void onGroupCheckChanged(int groupPosition, boolean isChecked, TrashGroup group) {
        presenter.onGroupChecked(groupPosition, isChecked, group);
        // The refresh is posted rather than run here, so the adapter is not notified from inside
        // its own click handling. The group row is then redrawn with its new check state.
        handler.post(() -> refreshGroupItem(groupPosition));
    }

    private void refreshGroupItem(int groupPosition) {
        // A posted refresh can arrive after finish(). In that case it is dropped.
        if (isFinishing()) {
            return;
        }
        expandAdapter.notifyGroupChanged(groupPosition);
    }

    private void onChildCheckChanged(int groupPosition, int childPosition, boolean isChecked, TrashGroup group, TrashChild child) {
        presenter.onChildChecked(groupPosition, childPosition, isChecked, group, child);
        // Uses the same deferral as group changes. A child change redraws its whole group, so the
        // group row can reflect its children.
        handler.post(() -> refreshChildItem(groupPosition));
    }

    private void refreshChildItem(int groupPosition) {
        if (isFinishing()) {
            return;
        }
        expandAdapter.notifyGroupChanged(groupPosition);
    }

    @Override
    public void setTotalSize(long totalSize, boolean hasClean) {
        // The raw byte total is saved on every call, including a total of zero.
        SPHelper.getInstance().putLong("large_file_size", totalSize);
        StorageSize formatSize = StorageUtil.convertStorageSize(totalSize);
        trashSizeView.setText(CleanUnitUtil.formatValue(formatSize));
        trashSizeTypeView.setText(formatSize.unit);
        // After a clean, a total of zero or less closes the screen and any other total refreshes
        // the list. Before a clean, the total only chooses between the empty view and the content
        // view.
        if (hasClean) {
            if (totalSize <= 0) {
                finish();
            } else {
                handler.post(this::notifyDataChanged);
            }
        } else {
            if (totalSize <= 0) {
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mLayoutContent.setVisibility(View.GONE);
            } else {
                mLayoutEmpty.setVisibility(View.GONE);
                mLayoutContent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void notifyDataChanged() {
        if (isFinishing()) {
            return;
        }
        expandAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedSize(long selectedSize) {
        StorageSize formatSize = StorageUtil.convertStorageSize(selectedSize);
        // The clean label is followed by the formatted number and unit inside the full-width
        // parentheses written in the format string.
        mBtnClean.setText(String.format("%s（%s）", getString(com.android.skyunion.bonus.R.string.Home_Ball_ButtonClean), CleanUnitUtil.formatValue(formatSize) + formatSize.unit));
        // A selection of zero or less disables the button and shows the disabled background, so
        // onCleanClick cannot fire with nothing selected.
        if (selectedSize > 0) {
            mBtnClean.setClickable(true);
            mBtnClean.setBackgroundResource(com.ikeepapps.android.novasecurity.R.drawable.bg_button_clean);
        } else {
            mBtnClean.setClickable(false);
            mBtnClean.setBackground(getResources().getDrawable(R.drawable.bg_button_clean_disable));
        }
    }

    @Override
    public void offerInterstitialAd() {
        // The flag is cleared before posting, so once an offer has been made onDestroy no longer
        // releases the interstitial placement.
        adShowable = false;
        BaseApp.post(LargeFileCleanActivity::showInterstitialAd);
    }

    /**
     * Static, so the posted task holds no reference to the activity. A placement is recorded as
     * the current source only when canShowAd allows it.
     */
    private static void showInterstitialAd() {
        if (AdManager.Companion.canShowAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_BIG_FILE_I)) {
            AdManager.Companion.setCurrentFrom(ADFrom.PLACE_BIG_FILE_I);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; confirmExit decides what
        // happens.
        confirmExit();
    }

    @OnClick(com.cylerix.android.keepsafe.R.id.btn_clean)
    void onCleanClick() {
        recordUpEvent("Largefile_ScanningResult_Clean_Click");
        // 是否弹出删除提示框
        if (SPHelper.getInstance().getBoolean("large_file_delete_no_longer_remind", false)) {
            presenter.showDeleteDialog();
        } else {
            recordUpEvent("Largefile_ScanningResult_Clean_TipDialoge_Show");
            // Dialogs are not shown on a finishing activity.
            if (isFinishing()) {
                return;
            }
            new LargeFileDeleteConfirmDialog(this, this::cancelStoragePermission).show();
        }
    }

    private void cancelStoragePermission(View view) {
        // This is the path from the confirm dialog into the presenter's delete step; the clicked
        // view is ignored.
        presenter.showDeleteDialog();
    }

    private void confirmExit() {
        // Only a scan in progress needs confirmation, and the dialog's confirm action finishes the
        // activity. With no scan running, the activity finishes at once.
        if (presenter.isScanning()) {
            if (isFinishing()) {
                return;
            }
            new CommonDialog(getString(com.android.skyunion.bonus.R.string.InterruptScanCheckContent), getString(com.android.skyunion.bonus.R.string.InterruptScan), view -> openSettings(view), true).show(getSupportFragmentManager(), "");
        } else {
            finish();
        }
    }

    private void openSettings(View view) {
        // Ignores the clicked view and closes the screen.
        finish();
    }

    @Override
    public void onDestroy() {
        // The interstitial slot is released only if offerInterstitialAd never ran. The flag also stops a
        // repeated release.
        if (adShowable) {
            adShowable = false;
            AdManager.Companion.releaseAd(AdManager.UNIT_INTERSTITIAL, ADFrom.PLACE_BIG_FILE_I);
        }
        super.onDestroy();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
