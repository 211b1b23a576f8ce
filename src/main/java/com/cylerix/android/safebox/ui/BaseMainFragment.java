/*
 * Loads a tab's data once, and only when two flags are both true: the view is ready, which
 * onActivityCreated sets, and the tab is visible, which setUserVisibleHint sets. Both callbacks
 * lead into prepareFetchData, which runs fetchData when both flags are true and dataFetched is
 * still false, or when forced. The two callbacks can arrive in either order, so the load happens
 * on whichever comes second. Once the data is loaded, later visible calls run onVisibleNoFetch
 * instead.
 */
package com.cylerix.android.safebox.ui;

import android.os.Bundle;

import com.android.skyunion.baseui.BaseFragment;
import com.skyunion.android.base.utils.L;

/**
 * 主页fragment的父类
 *
 *  <li>继承本类的Fragment，实现 #fetchData 方法即可在tab可见时获取数据</li>
 *
 */
public abstract class BaseMainFragment extends BaseFragment {

    /**
     * 这个Fragment是否可见
     */
    protected boolean userVisible;
    /**
     * 这个Fragment是否初始化完成
     */
    protected boolean viewCreated;

    /**
     * 数据是否获取了
     */
    protected boolean dataFetched;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        L.log("fetchData setUserVisibleHint " + isVisibleToUser);
        prepareFetchData();
    }

    @Override
    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    @Override
    public boolean prepareFetchData(boolean force) {
        // Example: visible, created and already fetched with force false skips the fetch and goes
        // to the else branch; the same state with force true runs fetchData again.
        if (userVisible && viewCreated && (!dataFetched || force)) {
            fetchData();
            // The flag is set only after fetchData returns, so if fetchData throws, dataFetched
            // stays false and the next visible call tries again.
            dataFetched = true;
            return true;
        } else {
            if (viewCreated && userVisible) {
                onVisibleNoFetch();
            }
            return false;
        }
    }

    /**
     * Empty hook for subclasses. It runs only when the tab is visible and created but no fetch
     * took place.
     */
    protected void onVisibleNoFetch() {

    }

    @Override
    public abstract void fetchData();
}
