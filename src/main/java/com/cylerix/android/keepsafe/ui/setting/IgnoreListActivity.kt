/*
 * Lists the security checks the user has chosen to ignore and lets them restore one or all of
 * them. ignoredList is passed to the lazily built IgnoreAdapter. loadIgnoreList fills the list
 * from SafeCheckIgnoreData through an Rx pipeline bound to the lifecycle, then attaches the
 * adapter. A removal, either one item through the adapter's delete callback or all items through
 * the title bar's right button, takes the item out of the list, refreshes the adapter and resets
 * the stored ignore time under the key getIgnoreKey derives from the item's type.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.skyunion.bonus.R
import com.cylerix.android.keepsafe.adapter.IgnoreAdapter
import com.cylerix.android.keepsafe.data.SafeCheckIgnoreData
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.RxUtils
import com.skyunion.android.base.coustom.view.ITitleBar
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import kotlinx.android.synthetic.main.activity_ignore_list.*

class IgnoreListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return com.ikeepapps.android.novasecurity.R.layout.activity_ignore_list
    }

    override fun initExtra() {}
    override fun initView(savedInstanceState: Bundle?) {
        // Only the layout manager is set here; the adapter is attached once the data has loaded.
        emptyRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        initTitleBar()
        titleBar.setSubPageTitle(R.string.more_txt_ignorelist)
        titleBar.setTitleBar(object :ITitleBar{
            override fun onClickTitle() {
            }

            override fun onClickBack() {
                finish()
            }

            override fun onClickRightIcon() {
            }

            override fun onClickRightBtn() {
                // Iterate over a copy so removing from the list is safe
                for (security in ignoredList.toList()) {
                    ignoredList.remove(security)
                    // Each removed item resets its own stored ignore time, so clearing the list
                    // touches one key per item.
                    SafeCheckIgnoreData.resetIgnoreTime(getIgnoreKey(security))
                }
                adapter.notifyDataSetChanged()
            }

            override fun onClickMenu() {
            }

            override fun onSwitchChanged(checked: Boolean) {
            }

        })
        // Shows the "remove all" label on the right button, whose clicks reach onClickRightBtn
        // above.
        titleBar.setPageRightBtn(this, -1, R.string.more_txt_removeall)
        loadIgnoreList()
    }

    override fun initListener() {
        adapter.clickListener = (object: IgnoreAdapter.OnTwoClickListener {
            override fun onDeleteClick(item: Security?) {
                val key = getIgnoreKey(item)
                this@IgnoreListActivity.ignoredList.remove(item)
                this@IgnoreListActivity.adapter.notifyDataSetChanged()
                SafeCheckIgnoreData.resetIgnoreTime(key)
            }
        })
    }

    private fun loadIgnoreList() {
        Observable.create(ObservableOnSubscribe<List<Security>> {
            // The query runs inside the observable, so it follows the threads
            // RxUtils.applySchedulers assigns. bindToLifecycle ends the stream along with the
            // activity.
            it.onNext(SafeCheckIgnoreData.getIgnoredSecurities(this) )
            it.onComplete()
        }).compose(bindToLifecycle()).compose(RxUtils.applySchedulers<List<Security>>()).subscribe {
            // Clearing before adding makes a reload replace the contents instead of appending to
            // them.
            ignoredList.clear()
            ignoredList += it
            emptyRecyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    // Every change to this list is followed by notifyDataSetChanged on the adapter that received
    // it.
    val ignoredList = ArrayList<Security>()
    fun getIgnoreKey(security: Security?): String {
        // A null item makes security?.type null, so it falls to the else branch, as does any type
        // not listed.
        return when(security?.type) {
            -1 -> "time_ignore_time"
            0 -> "root_ignore_time"
            1 -> "adb_ignore_time"
            9 -> "ACCESS_IGNORE_TIME"
            10 -> "APP_IGNORE_TIME"
            10001 -> "VIRUS_ignore_time"
            else -> ""
        }
    }

    // Created on first access, which is initListener or the load callback, whichever runs first.
    val adapter: IgnoreAdapter by lazy { IgnoreAdapter(this, ignoredList) }


}
