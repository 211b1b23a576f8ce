/*
 * Test screen: initView shows a fixed toast as soon as the layout is set up and makes the vg
 * layout show a different fixed toast on each tap; the other lifecycle hooks do nothing.
 */
package com.cylerix.android.keepsafe.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.ikeepapps.android.novasecurity.R;

public class TestActivity extends BaseActivity {

    @BindView(R.id.vg_banner)
    RelativeLayout vg_banner;
    @BindView(R.id.vg)
    RelativeLayout vg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_layout;
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onAfterCreate() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        vg.setOnClickListener(TestActivity::openSettings);
        ToastUtils.showToast("bbbb");
    }

    /**
     * Needs no instance state, so it is passed as TestActivity::openSettings; the tapped view is
     * ignored.
     */
    private static void openSettings(View view) {

        ToastUtils.showToast("aaa");
    }
}
