/*
 * Base fragment for the app's screens. It reports each resume to IGGAgent analytics and sets the
 * shared title and back icon on the title bar. When the fragment has no context of its own, it
 * falls back to the application context.
 */
package com.cylerix.android.keepsafe.ui.base;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.statistics.UserEventUtil;
import com.syvitia.libs.statistics.IGGAgent;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.RxBaseFragment;
import com.skyunion.android.base.utils.L;
import com.yanzhenjie.permission.RationaleListener;

public abstract class BaseFragment extends RxBaseFragment {
    @Override
    public void onResume() {
        super.onResume();
        IGGAgent.getInstance().trackEvent(getClass().getName());
        L.log("Upload Screen: ----- " + getClass().getSimpleName() + " -----");
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setSubPageTitle(getString(R.string.keep_safe_app_name));
        titleBar.setPageLeftBackDrawable(getContext(), com.android.skyunion.bonus.R.drawable.ic_return);
    }

    @Deprecated
    public void recordUpEvent(String des) {
        UpEventUtil.reportEventWithContext(des, getContext());
    }

    public void recordUserEvent(String des) {
        // Uses getActivity rather than the overridden getContext, so a detached fragment passes
        // null here.
        UserEventUtil.logEventWithContext(des, getActivity());
    }

    @Nullable
    @Override
    public Context getContext() {
        // Before attach or after detach super.getContext is null, so callers such as initTitleBar
        // and recordUpEvent get the application context instead.
        if (super.getContext() == null) {
            return BaseApp.getInstance().getContext();
        }
        return super.getContext();
    }

    public RationaleListener getRationaleListener() {
        // The fragment itself serves as the rationale listener for permission requests.
        return this;
    }
}
