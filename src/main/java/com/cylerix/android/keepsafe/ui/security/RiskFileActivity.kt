/*
 * Shows a list of risk files, either those FileObsService currently holds or a list passed in by
 * the caller, and lets the user uninstall the package behind an entry. The "type" extra chooses
 * the mode: start(context) sets 0, start(context, list) sets 1 along with the list, and a missing
 * extra reads as 0. RxBus events drive later changes. A RiskFile event opens the system uninstall
 * screen, an uninstall AppInstallCommand removes the matching entry, and both that command and
 * FullScan refresh the empty state. A footer under the list shows the stored scanned-file count,
 * the empty-state view and a native ad.
 */
package com.cylerix.android.keepsafe.ui.security

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.adapter.RiskFileAdapter
import com.cylerix.android.keepsafe.command.AppInstallCommand
import com.cylerix.android.keepsafe.data.FullScan
import com.cylerix.android.keepsafe.data.model.RiskFileEntity
import com.cylerix.android.keepsafe.service.FileObsService
import com.cylerix.android.keepsafe.service.RiskFile
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.widget.CommonNativeAdView
import com.skyunion.android.base.RxBus
import com.skyunion.android.base.utils.SPHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_risk_file.*

class RiskFileActivity : BaseActivity() {
    // Holds the package name of the last entry sent to the uninstall screen and starts empty.
    var selectedPath = ""
    private var riskFiles = ArrayList<RiskFile>()
    val adapter = RiskFileAdapter()
    private var emptyView: LinearLayout? = null

    override fun initListener() {
        RxBus.getInstance().toFlowable(RiskFile::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(Consumer<RiskFile> {
                    // The !! throws if a RiskFile event arrives without a package name.
                    selectedPath = it.packageName!!
                    startActivityForResult(buildDeleteIntent(selectedPath), 10011)
                })

        RxBus.getInstance().toFlowable(AppInstallCommand::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(Consumer<AppInstallCommand> {
                    // Install events only refresh the empty state; uninstall events also drop an
                    // entry.
                    if (!it.isInstall) {
                        // The size is read only once, and the loop breaks right after its first
                        // removal. For example, with entries [a, b], where b has type 1,
                        // uninstalling b removes index 1 and stops. Only entries whose riskFile
                        // type is 1 are compared, and TextUtils.equals treats two null package
                        // names as equal.
                        var i = 0
                        val s = adapter.data.size
                        while (i < s) {
                            if (adapter.data[i].riskFile.type == 1) {
                                if (TextUtils.equals(adapter.data[i].riskFile.packageName, it.packageName)) {
                                    adapter.remove(i)
                                    break
                                }
                            }
                            i++
                        }
                    }
                    updateEmptyState()
                })

        RxBus.getInstance().toFlowable(FullScan::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(Consumer<FullScan> {
                    updateEmptyState()
                })

    }

    private fun updateEmptyState() {
        // Only mode 1 toggles the empty view, so in mode 0 the view keeps the visibility the
        // footer layout gives it. Before initView assigns emptyView, the safe calls do nothing.
        if (intent.getIntExtra("type", 0) == 1) {
            if (adapter.data.size == 0) {
                emptyView?.visibility = View.VISIBLE
            } else {
                emptyView?.visibility = View.GONE
            }
        }
    }

    override fun getLayoutId(): Int = com.ikeepapps.android.novasecurity.R.layout.activity_risk_file

    override fun initData() { }

    override fun initPresenter() { }

    override fun initView(savedInstanceState: Bundle?) {
        recordUpEvent("scandownload_notification_click")
        recordUserEvent("Launched_App_intoapp_fromnotification")

        initStatusBar()

        titleBar.setSubPageTitle(R.string.Noticebar_Safety_Detection)

        // Preloads the reward unit that showNativeAd loads again and onDestroy releases.
        AdManager.preloadAd(AdManager.UNIT_REWARD)
        AdManager.getReloadTimer()

        // Both branches wrap each RiskFile in a RiskFileEntity before giving the list to the
        // adapter.
        if (intent.getIntExtra("type", 0) == 0) {
            val list = FileObsService.getRiskFiles()
                    .map {
                        RiskFileEntity(it)
                    }
                    .toMutableList()
            adapter.setNewData(list)
        } else {
            // The unchecked cast expects the ArrayList<RiskFile> that start(context, list) puts under
            // "list".
            val list = intent.getSerializableExtra("list") as ArrayList<RiskFile>
            riskFiles.addAll(list)
            val list2 = riskFiles.map {
                RiskFileEntity(it)
            }.toMutableList()
            adapter.setNewData(list2)
        }
        rv_file.layoutManager = LinearLayoutManager(this)
        rv_file.adapter = adapter

        val footer = layoutInflater.inflate(com.ikeepapps.android.novasecurity.R.layout.item_scan_risk_file_footer, null)
        // The count comes from the "scan_file_count" preference, is 0 if that was never stored,
        // and is passed as text.
        footer.findViewById<TextView>(com.ikeepapps.android.novasecurity.R.id.tv_count).text = getString(R.string.safety_txt_scanfiles, SPHelper.getInstance().getLong("scan_file_count", 0L).toString())
        emptyView = footer.findViewById(com.cylerix.android.keepsafe.R.id.vgOK)
        showNativeAd(footer.findViewById(com.ikeepapps.android.novasecurity.R.id.common_native_ad))
        adapter.setFooterView(footer)

        // Runs after the footer has set emptyView, so this first check can change its visibility.
        updateEmptyState()
    }

    private fun showNativeAd(view: CommonNativeAdView) {
        AdManager.loadAd(AdManager.UNIT_REWARD, ADFrom.PLACE_SCAN_RISK_FILE)
        val ad = AdManager.showAd(ADFrom.PLACE_SCAN_RISK_FILE, view)
        // The ad view is made visible only when showAd reports success; otherwise it stays as laid
        // out.
        if (ad) {
            view.alpha = 1.0f
            view.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        AdManager.releaseAd(AdManager.UNIT_REWARD)
        super.onDestroy()
    }

    private fun buildDeleteIntent(s: String): Intent {
        // Opens the system uninstall prompt for the package, given as a package: URI.
        val intent = Intent("android.intent.action.DELETE")
        intent.data = Uri.parse("package:$s")
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, RiskFileActivity::class.java)
            intent.putExtra("type", 0)
            context.startActivity(intent)
        }

        fun start(context: Context, list: ArrayList<RiskFile>) {
            val intent = Intent(context, RiskFileActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("list", list)
            context.startActivity(intent)
        }
    }
}
