package com.cylerix.android.keepsafe.ui.accelerate

import android.os.Bundle
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.ikeepapps.android.novasecurity.R

/**
 * A trampoline: it opens the phone boost and closes; the three init hooks stay empty.
 */
class AccelerateProviderActivity : BaseActivity() {
    override fun initViews() {
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_accelerate_provider
    }

    override fun initView(bundle: Bundle?) {
        startActivity(android.content.Intent(this, AccelerateScanAndListActivity::class.java)); finish()
    }
}
