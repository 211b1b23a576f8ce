/*
 * Shows the stored blacklist, lets the user add entries through AddBlackDialog and delete one with
 * a long press. The list is loaded from DaoHelper in initView and given to a lazily built
 * BlackAdapter. When the dialog reports an addition through onBlackRecordAdded, the whole list is
 * reloaded from DaoHelper and swapped into the adapter. Deletion removes the row from storage
 * first, then from the adapter.
 */
package com.cylerix.android.rejectcall.ui

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.skyunion.baseui.BaseActivity
import com.cylerix.android.rejectcall.R
import com.cylerix.android.rejectcall.adapter.BaseAdapter
import com.cylerix.android.rejectcall.adapter.BlackAdapter
import com.cylerix.android.rejectcall.data.local.BlackRecord
import com.cylerix.android.rejectcall.data.local.manage.DaoHelper
import com.skyunion.android.base.common.dialog.CommonDialog

import kotlinx.android.synthetic.main.activity_black_list.*

class BlackListActivity : BaseActivity(), AddBlackDialog.CallBack {

    val daoHelper by lazy { DaoHelper() }
    var records = ArrayList<BlackRecord>()
    // Built on first access, which happens in initView after records has been replaced by the
    // stored list. The adapter therefore starts with that list, not the empty one declared above.
    val adapter by lazy { BlackAdapter(this, records) }
    lateinit var dialog: AddBlackDialog

    override fun getLayoutId(): Int {
        return R.layout.activity_black_list
    }

    override fun initListener() {
        btn_add.setOnClickListener {
            // A fresh dialog is created on each tap. Since dialog is only assigned here, reading
            // it before the first tap would throw.
            dialog = AddBlackDialog()
            dialog.show(supportFragmentManager, AddBlackDialog::class.java.simpleName)

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar()
        headerView.setBackgroundColor(resources.getColor(R.color.c3))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.c3))
        titleBar.setSubPageTitle(R.string.Caller_Blacklist_txt_title)
        records = daoHelper.blackRecords as ArrayList<BlackRecord>
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setEmptyView(empty)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

        adapter.onItemLongClickListener = object : BaseAdapter.OnItemLongClickListener{
            override fun onItemLongClick(recyclerView: RecyclerView, view: View,
                    position: Int): Boolean {
                CommonDialog(getString(R.string.WhatsAppArrangement_DeleteContent),
                        getString(R.string.WiFiSafety_Confirm),
                        getString(R.string.WiFiSafety_Cancel), object : CommonDialog.ConfirmListener{
                    override fun call(v: View) {
                        // Reads the record id at the long-pressed position before the adapter
                        // drops that row.
                        daoHelper.deleteBlackRecord(records[position].id)
                        adapter.removeItem(position)
                    }

                }).show(supportFragmentManager, CommonDialog::class.java.simpleName)
                return true
            }
        }
    }

    override fun onBlackRecordAdded() {
        // Reloads every record instead of inserting the new one, then gives the new list to the
        // adapter and redraws all rows.
        records = daoHelper.blackRecords as ArrayList<BlackRecord>
        adapter.items = records
        adapter.notifyDataSetChanged()
    }

    override fun initData() {
    }

    override fun onRelease() {
    }

}
