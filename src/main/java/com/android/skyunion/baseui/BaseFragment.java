package com.android.skyunion.baseui;

import com.skyunion.android.base.RxBaseFragment;

/**
 * Base fragment of the feature modules. Same skeleton and hooks as {@link RxBaseFragment}, plus
 * the lazy-loading pair prepareFetchData/fetchData that pager pages refine.
 */
public abstract class BaseFragment extends RxBaseFragment {

    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    /** Fetches the page's data when its view exists. */
    public boolean prepareFetchData(boolean forceUpdate) {
        if (getView() == null) {
            return false;
        }
        fetchData();
        return true;
    }

    /** Loads the page's data. */
    public void fetchData() {
    }
}
