/*
 * Shows the app lock permission rows in a list and hands each tapped row to the presenter, which
 * decides what to open. The presenter builds the rows and pushes them back through
 * showPermissions, and reads getHostActivity to start screens and to check whether this page is
 * finishing. Rows are rebuilt in onResume, so coming back from a settings screen shows the current
 * granted state.
 */
package com.cylerix.android.keepsafe.lock.ui.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.skyunion.bonus.R;
import com.cylerix.android.keepsafe.lock.adapter.PermissionAdapter;
import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.widget.FloatWindow;

import java.util.List;

/**
 * 应用锁 权限页面
 */
public class LockPermissionActivity extends BaseActivity implements LockPermissionContract.View {

    @BindView(com.cylerix.android.keepsafe.R.id.recyclerView)
    RecyclerView mRecyclerView;

    Context appContext;
    LockPermissionPresenter presenter;
    PermissionAdapter adapter;

    @Override
    protected void initPresenter() {
        appContext = getApplicationContext();
        presenter = new LockPermissionPresenter(appContext, this);
    }

    @Override
    protected int getLayoutId() {
        return com.ikeepapps.android.novasecurity.R.layout.fragment_lock_permission_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        titleBar.setSubPageTitle(R.string.applock_txt_title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new PermissionAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener(this::onPermissionClick);
    }

    /**
     * The view and position are not used; only the row's model decides the action.
     */
    private void onPermissionClick(View view, PermissionModel permissionModel, int position) {
        presenter.handlePermissionClick(permissionModel);
    }

    /**
     * Left empty because rows load in onResume instead, each time the page comes back.
     */
    @Override
    public void initData() {

    }

    @Override
    public BaseActivity getHostActivity() {
        return this;
    }

    @Override
    public void showPermissions(List<PermissionModel> models) {
        // Clears before adding, so each reload replaces the rows rather than appending.
        adapter.clear();
        adapter.addAll(models);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removes the floating permission guide, after a delay, once the user is back on this
        // page.
        FloatWindow.INSTANCE.dismissPermissionViewDelayed(getApplicationContext());

        presenter.loadPermissions();
    }

}
