/*
 * Guides the user through picking which apps to lock from the list LocalAppDaoHelper supplies. The
 * presenter loads the apps, preselects the recommended ones and hands them to showApps, which
 * appends them below a header row holding a check-all box. Each LocalApp's selected flag is the
 * one source of truth: row taps and the check-all box flip it, and the button label, the button's
 * enabled state and the check-all box are derived from those flags. The protect button then either
 * saves the choice and shows SettingLockFragment on first use, or locks the apps and moves on to
 * AppLockActivity.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.lock.adapter.RecommendLockAdapter;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.ui.applock.AppLockActivity;
import com.cylerix.android.keepsafe.lock.ui.setting.SettingLockFragment;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

public class LockGuideActivity extends BaseActivity implements LockGuideView {

    @BindView(com.cylerix.android.keepsafe.R.id.recommend_recyclerview)
    RecyclerView recyclerView;
    RecommendLockAdapter adapter;
    LocalAppDaoHelper appDaoHelper;
    LockGuidePersenter presenter;
    View checkAllLayout;
    View checkAllBoxWrap;
    CheckBox checkAllBox;
    @BindView(com.cylerix.android.keepsafe.R.id.btn_protect_num)
    TextView mBtnProtect;
    /**
     * Reused buffer that every getSelectedApps call rebuilds, so a list returned earlier changes
     * on the next call and callers must use it right away.
     */
    private List<LocalApp> selectedApps = new ArrayList<>();


    @Override
    protected void initPresenter() {
        presenter = new LockGuidePersenter(getApplicationContext(), this);
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.fragment_information_guide_layout;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        appDaoHelper = new LocalAppDaoHelper(this);
        titleBar.setSubPageTitle(R.string.applock_txt_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Starts with no rows; app rows arrive later through showApps.
        adapter = new RecommendLockAdapter(null);
        // The header is inflated against the list's parent only for layout params and is not
        // attached there; addHeaderView puts it at adapter position 0, which shifts every app row
        // down by one.
        View headView =  getLayoutInflater().inflate(com.ikeepapps.android.novasecurity.R.layout.view_empty_header, (ViewGroup) recyclerView.getParent(), false);
        checkAllLayout = headView.findViewById(com.cylerix.android.keepsafe.R.id.checkAllLayout);
        checkAllBoxWrap = headView.findViewById(com.cylerix.android.keepsafe.R.id.checkAllBoxWrap);
        checkAllBox = headView.findViewById(com.cylerix.android.keepsafe.R.id.checkAllBox);
        adapter.addHeaderView(headView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Touches only the view holders between the first and last visible adapter positions, so it
     * changes what is drawn, not the LocalApp data.
     */
    private void setAllItemsChecked(boolean isChecked) {
        LinearLayoutManager recyclerViewLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstItem = recyclerViewLayoutManager.findFirstVisibleItemPosition();
        int lastItem = recyclerViewLayoutManager.findLastVisibleItemPosition();
        for (int i = firstItem; i <= lastItem; i++) {
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
            if (vh instanceof BaseViewHolder) {
                ((BaseViewHolder)vh).setChecked(com.cylerix.android.keepsafe.R.id.switch_lock, isChecked);
            }

        }
    }

    @Override
    public void initListener() {
        checkAllBoxWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks further taps while the whole list is rewritten, and re-enables them at
                // the end.
                checkAllBoxWrap.setClickable(false);
                checkAllBox.setChecked(!checkAllBox.isChecked());
                // The new box state sets the target for every app: checked selects all, unchecked
                // clears all.
                boolean isLockAll = checkAllBox.isChecked();
                int selectedCount = 0;
                // The count follows from the target without rescanning: with 5 apps, a checked box
                // gives 5 and an unchecked one gives 0.
                if (isLockAll) {
                    selectedCount = adapter.getData().size();
                }
                for (int i = 0; i < adapter.getData().size(); i++) {
                    LocalApp localApp = adapter.getData().get(i);
                    if (localApp != null && presenter != null) {
                        if (localApp.getSelected() != isLockAll) {
                            localApp.setSelected(isLockAll);
                        }
                    }
                }
                // Data is already updated. This refreshes the rows on screen, then marks every
                // app row, cached ones included, to be rebound from its data.
                setAllItemsChecked(isLockAll);
                adapter.notifyItemRangeChanged(1, adapter.getData().size());
                updateProtectButton(selectedCount);
                checkAllBoxWrap.setClickable(true);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // i is a data index, so getItem needs no header offset, while notifyItemChanged
                // below adds one for the header row at position 0.
                LocalApp localApp = (LocalApp) adapter.getItem(i);
                if (localApp != null) {
                    if (localApp.getSelected()) {
                        localApp.setSelected(false);
                    } else {
                        localApp.setSelected(true);
                    }
                    LockGuideActivity.this.adapter.notifyItemChanged(i+1);
                    // Both refreshes rescan the data, so a single tap keeps the button and the box
                    // in step; unchecking one of 5 selected apps gives a count of 4 and clears the
                    // box.
                    updateProtectButton(getSelectedCount());
                    updateCheckAllBox();
                }
            }
        });
    }

    /**
     * Hides the header row when the list is empty, and checks the box only when the selected count
     * equals the number of apps.
     */
    private void updateCheckAllBox() {
        int lockCount = getSelectedCount();
        int count = adapter.getData().size();
        checkAllLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count == lockCount) {
            checkAllBox.setChecked(true);
        } else {
            checkAllBox.setChecked(false);
        }
    }

    /**
     * lockCount decides the enabled state and which text is shown, but the numbered label recounts
     * the selected apps itself; a zero count shows the plain lock text.
     */
    private void updateProtectButton(final long lockCount) {
        mBtnProtect.setEnabled(lockCount > 0);
        if (lockCount > 0) {
            mBtnProtect.setText(getString(R.string.lock_num, getSelectedCount()));
        } else {
            mBtnProtect.setText(getString(R.string.applock_txt_lock));
        }
    }

    @Override
    public void initData() {
        // In the shown presenter, loadApps calls showApps before it returns, so the label set next
        // already counts the preselected recommended apps.
        presenter.loadApps();
        mBtnProtect.setText(getString(R.string.lock_num, getSelectedCount()));
    }

    public void closePage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishes straight away instead of calling super.
        closePage();
    }

    @Override
    public void showApps(List<LocalApp> data) {
        L.debug("LOCK_GUIDE data.SIZE = " + data.size());
        // Appends rather than replaces, so each call adds rows after the existing ones.
        adapter.addData(data);
        updateCheckAllBox();
    }

    @OnClick(com.cylerix.android.keepsafe.R.id.btn_protect_num)
    public void onClick(View view) {
        recordUpEvent("Applock_EnterPage_Click");

        if (getSelectedCount() == 0) {  //选择的个数为0时点了弹toast
            ToastUtils.showToast(R.string.toast_select_empty);
        } else {
            // The flag defaults to true when never stored, so the first run takes this branch: the
            // choice is only saved, not locked, and this page stays open under
            // SettingLockFragment.
            if (SPHelper.getInstance().getBoolean("is_first_setlock", true)) {
                if (presenter != null) {
                    presenter.saveApps(getSelectedApps());
                }
                new SettingLockFragment().showInActivity(this, null);
            } else {
                if (presenter != null) {
                    // Marks each selected app locked and stores it before opening AppLockActivity
                    // and closing this page.
                    presenter.lockApps(getSelectedApps());
                }
                openActivity(AppLockActivity.class);
                finish();
            }
        }
    }

    private int getSelectedCount() {
        return getSelectedApps().size();
    }

    /**
     * Rebuilds the shared buffer from the adapter's data on each call, keeping the data order.
     */
    private List<LocalApp> getSelectedApps() {
        selectedApps.clear();
        for (LocalApp localApp : adapter.getData()) {
            if (localApp.getSelected()) {
                L.debug(localApp.getAppName() + " localApp.isLocked() : " + localApp.isLocked());
                selectedApps.add(localApp);
            }
        }
        return selectedApps;
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordUpEvent("Applock_EnterPage_Show");
    }
}
