package com.cylerix.android.keepsafe.ui.appmanage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.ui.largefile.LargeFileCleanExpandAdapter;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.skyunion.android.base.coustom.view.adapter.holder.ChildVH;
import com.skyunion.android.base.utils.StorageUtil;
import com.skyunion.android.base.utils.model.StorageSize;

import java.util.List;

/**
 * The APK tab of the app manager: APK files on the storage in an "installed" and a "not installed"
 * group. Chosen files are deleted through the delete dialog; a long press on a file shows its
 * details, from where one not installed can be installed.
 */
public class ApkManageFragment extends BaseFragment implements ApkManageContract.View {
    RecyclerView mRecyclerView;
    Button mBtnDelete;
    View mLayoutContent;
    View mLayoutLoading;
    View mLayoutEmpty;
    RelativeLayout layoutAd;

    private ApkManagePresenter presenter;
    private LargeFileCleanExpandAdapter adapter;
    private boolean loaded;

    @Override
    public int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.fragment_apk_manage;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        presenter = new ApkManagePresenter(getContext(), this);
        TextView empty = mLayoutEmpty.findViewById(com.cylerix.android.keepsafe.R.id.tv_empty);
        empty.setText(com.android.skyunion.bonus.R.string.Softwaremanagement_Noinstalledapk);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        adapter = new LargeFileCleanExpandAdapter() {
            @Override
            protected void bindChild(ChildVH vh, int groupPosition, int position) {
                super.bindChild(vh, groupPosition, position);
                TrashChild child = items.get(groupPosition).childList.get(position);
                vh.itemView.setOnLongClickListener(v -> {
                    new ApkViewDetailDialog(getActivity(), child.getApkInfo(), button -> presenter.installApk(child.path)).show();
                    return true;
                });
            }
        };
        adapter.setGroupCheckListener((groupPosition, isChecked, group) -> {
            presenter.onGroupCheckChanged(groupPosition, isChecked, group);
            adapter.notifyDataSetChanged();
        });
        adapter.setChildCheckListener((groupPosition, childPosition, isChecked, group, child) -> {
            presenter.onChildCheckChanged(groupPosition, childPosition, isChecked, group, child);
            adapter.notifyGroupChanged(groupPosition);
        });
        updateSelectedSize(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded && presenter.hasStoragePermission()) {
            onStoragePermissionGranted();
        }
    }

    /** Storage may be read now: list the APK files. */
    public void onStoragePermissionGranted() {
        if (presenter == null) {
            return;
        }
        loaded = true;
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutContent.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
        presenter.loadApkList();
    }

    public void onStoragePermissionDenied() {
        if (mLayoutLoading != null) {
            mLayoutLoading.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    void onDeleteClick() {
        recordUpEvent("SoftwareManagement_ApkManagement_Delete_Click");
        mLayoutLoading.setVisibility(View.VISIBLE);
        presenter.showDeleteDialog();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void showApkGroups(List<TrashGroup> groups, int installedCount, int uninstallCount) {
        adapter.setItems(groups);
        mRecyclerView.setAdapter(adapter);
        adapter.expandAll();
        hideLoading();
        updateSelectedSize(0);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (mLayoutLoading == null) {
            return;
        }
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutContent.setVisibility(empty ? View.GONE : View.VISIBLE);
        mLayoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateGroups(List<TrashGroup> groups) {
        adapter.setItems(groups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSelectedSize(long selectedSize) {
        StorageSize size = StorageUtil.convertStorageSize(selectedSize);
        mBtnDelete.setText(getString(com.android.skyunion.bonus.R.string.Softwaremanagement_Delete, CleanUnitUtil.formatValue(size) + size.unit));
        mBtnDelete.setEnabled(selectedSize > 0);
    }
}
