package com.cylerix.android.keepsafe.ui.vip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.ikeepapps.android.novasecurity.R

/**
 * The subscription page: hosts [VipView], which lists the server's plans, buys one through the
 * billing helper and verifies the order on the server. `source` 1 = home tab, 2 = app open,
 * anything else = a feature page that needs VIP.
 */
class VipActivity : BaseActivity(), VipView.OnVipCallBack {
    var vipView: VipView? = null
        private set

    override fun getLayoutId(): Int = 0

    override fun initView(savedInstanceState: Bundle?) {
        titleBar?.setSubPageTitle(getString(R.string.Subscribe_Title))
        val view = VipView(this)
        view.id = R.id.vip_view
        contentView.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        vipView = view
        view.init(this, null, intent.getIntExtra(EXTRA_SOURCE, 0), this)
    }

    override fun onVipError() {
        // the plans could not be loaded (or the success tip was confirmed): the restart row stays
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        vipView?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val EXTRA_SOURCE = "extra_vip_source"

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, source: Int = 0) {
            val intent = Intent(context, VipActivity::class.java).putExtra(EXTRA_SOURCE, source)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
