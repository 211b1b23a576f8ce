/*
 * Lists blocked-call records loaded from DaoHelper. Tapping a row calls that number, a long press
 * asks for confirmation and then deletes one record, and the clear button deletes every record.
 * The click handlers index into records, so records must stay in step with the adapter's rows.
 * Opening the screen marks all records read, which lowers the main screen's unread count when the
 * user goes back.
 */
package com.cylerix.android.rejectcall.ui

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.skyunion.baseui.BaseActivity
import com.cylerix.android.rejectcall.R
import com.cylerix.android.rejectcall.adapter.BaseAdapter
import com.cylerix.android.rejectcall.adapter.RejectAdapter
import com.cylerix.android.rejectcall.data.local.RejectRecord
import com.cylerix.android.rejectcall.data.local.manage.DaoHelper
import com.cylerix.android.rejectcall.utils.PhoneUtils
import com.skyunion.android.base.common.dialog.CommonDialog
import kotlinx.android.synthetic.main.activity_reject_list.*

class RejectListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_reject_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        logEvent("Phoneintercept_phoneblock_listpage_show")
        initTitleBar()
        headerView.setBackgroundColor(resources.getColor(R.color.c3))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.c3))
        titleBar.setSubPageTitle(R.string.Caller_BlackHistory_txt_title)

        // records must be assigned before the adapter is first touched on the lines below, because
        // the lazy adapter takes whatever list records holds when it is created. The cast expects
        // DaoHelper to return an ArrayList.
        records = daoHelper.getRejectRecords() as ArrayList<RejectRecord>
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setEmptyView(empty)
        recyclerView.setAdapter(adapter)
        adapter.notifyDataSetChanged()
        adapter.setOnItemLongClickListener(object : BaseAdapter.OnItemLongClickListener {
            override fun onItemLongClick(parent: RecyclerView, view: View, position: Int): Boolean {
                CommonDialog(
                    getString(R.string.WhatsAppArrangement_DeleteContent),
                    getString(R.string.WiFiSafety_Confirm),
                    getString(R.string.WiFiSafety_Cancel), object : CommonDialog.ConfirmListener {
                        override fun call(view: View) {
                            // The record id is read from records before the adapter removes the
                            // row. So position must refer to the same entry in both lists.
                            daoHelper.deleteRejectRecord(records[position].id)
                            adapter.removeItem(position)
                            adapter.notifyDataSetChanged()
                        }
                    }
                ).showDialog(getSupportFragmentManager(), CommonDialog::class.java.simpleName)
                return true
            }
        })
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
                // The number is taken from records at the tapped position, not from the adapter.
                PhoneUtils.callPhone(this@RejectListActivity, records[position].phone)
            }
        })

        // This runs after the records are loaded, so the main screen finds no unread records the
        // next time it counts them.
        daoHelper.markAllRejectRecordsRead()
    }

    override fun initListener() {
        btn_clear.setOnClickListener {
            daoHelper.deleteAllRejectRecords()
            // After clearing, the list is reloaded and handed to the adapter. This keeps records
            // and the adapter's items on the same new list that the click handlers index into.
            records = daoHelper.getRejectRecords() as ArrayList<RejectRecord>
            adapter.items = records
            adapter.notifyDataSetChanged()
        }
    }

    val daoHelper by lazy { DaoHelper() }

    var records = ArrayList<RejectRecord>()
    // The adapter is built lazily from records. It must not be accessed before initView has
    // assigned the loaded list.
    val adapter by lazy {
        RejectAdapter(this, records)
    }

    override fun initObserver() {
    }

    override fun initData() {
    }
}
