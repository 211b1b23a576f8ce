/*
 * Shows one paged list of records with pull-to-refresh and load-more, leaving the fetch itself to
 * subclasses. A subclass implements loadData to send the request, then reports back through
 * onDataLoaded with the page it asked for and through finishLoading with the outcome. The base
 * class owns page, lastId and hasMore, and subclasses read them to build the next request. A
 * refresh first snapshots and zeroes that paging state, and a failed refresh puts the snapshot
 * back, so paging resumes from where it was.
 */
package com.android.skyunion.bonus.ui.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.skyunion.bonus.R
import com.android.skyunion.bonus.base.BonusBaseFragment
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

abstract class AbsRecordPagerFragment<T>: BonusBaseFragment() {
    private var hasMore = true
    /**
     * Snapshot taken by resetState so that restoreState can undo a refresh that fails.
     */
    private var savedPage = 0
    private var savedLastId = 0L
    private var savedHasMore = true
    private var firstLoad = true
    protected var page = 0
        private set
    protected var lastId = 0L
        private set
    lateinit var adapter: RecordAdapter<T>
    val pageSize = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bonus_record_page, container, false)
    }

    override fun onResume() {
        super.onResume()
        // adapter is set in onViewCreated, which runs before onResume; the list refreshes on the
        // first resume and on any resume while it is still empty.
        if (adapter.itemCount == 0 || firstLoad) {
            firstLoad = false
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RecordAdapter()
        adapter.replaceItems(getRecords())
        val rv = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        rv?.adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshListener(object: OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                resetState()
                loadData(true)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        val header = requireView().findViewById<ClassicsHeader>(R.id.cheader)
        header?.setEnableLastTime(false)
    }

    @Synchronized
    private fun resetState() {
        savedPage = page
        savedLastId = lastId
        savedHasMore = hasMore
        page = 0
        lastId = 0L
        hasMore = true
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)
    }

    @Synchronized
    private fun restoreState() {
        // Page 0 means no page of the refresh was accepted, so the reset is still in effect and
        // can be undone.
        if (page == 0) {
            page = savedPage
            lastId = savedLastId
            hasMore = savedHasMore
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(hasMore)
        }
    }

    @Synchronized
    fun onDataLoaded(isRefresh: Boolean, requestPage: Int, list: List<T>?) {
        // Accepts only the page right after the current one. After resetState page is 0, so a
        // refresh reply for page 1 passes. With page 3, a reply for page 4 is taken, and a second
        // reply for page 4 is then dropped.
        if (page + 1 == requestPage) {
            val size = list?.size ?: 0
            // A full page of 20 means more may follow; a page of 13 items ends paging, disables
            // load-more and lets the adapter add its footer.
            hasMore = (size == pageSize)
            adapter.isHasMore = hasMore
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(hasMore)
            // An empty reply leaves items, page and lastId unchanged.
            if (size > 0) {
                if (isRefresh) {
                    adapter.replaceItems(list)
                } else {
                    adapter.addItems(list)
                }
                adapter.notifyDataSetChanged()
                page = requestPage
                // The key of the last item received becomes the cursor for the next load-more
                // request.
                lastId = getItemKey(list?.last())
            }
        }
    }

    abstract fun getItemKey(item: T?): Long

    abstract fun loadData(isRefresh: Boolean)

    fun finishLoading(isRefresh: Boolean, success: Boolean) {
        if (!success) {
            ToastUtils.showShort(R.string.network_error)
            if (isRefresh) {
                restoreState()
            }
        }
        if (isRefresh) {
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh(success)
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore(success)
        }
    }

    abstract fun getRecords(): List<T>?

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
