/*
 * Fetches the user's cash history page by page from the bonus API and hands each reply to the
 * paging base class. Requests run on the IO scheduler and results arrive on the main thread, where
 * onDataLoaded and finishLoading update the views.
 */
package com.android.skyunion.bonus.ui.record

import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.CashHistoryBody
import com.android.skyunion.bonus.data.db.CashHistoryRecord
import com.skyunion.android.base.net.model.ResponseModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CashFragment : AbsRecordPagerFragment<CashHistoryRecord>() {

    override fun onResume() {
        super.onResume()
        // 统计
        InternalBonusCenter.eventReport(7)
    }

    /**
     * There are no cached records, so the list starts empty and the first resume triggers a
     * refresh.
     */
    override fun getRecords(): List<CashHistoryRecord>? {
        return null
    }

    override fun getItemKey(item: CashHistoryRecord?) = item?.id ?: 0L

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData(isRefresh: Boolean) {
        // A refresh asks for page 1 with lastId 0, while load-more asks for the next page, for
        // example page 2 with the id of the last item shown.
        val page = if (isRefresh) 1 else page + 1
        val lastId = if (isRefresh) 0L else lastId
        InternalBonusCenter.getBonusApi()?.cashHistory(CashHistoryBody(page, lastId, pageSize))
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object: Observer<ResponseModel<List<CashHistoryRecord>>> {
                // Set when the server replies without success, so onComplete reports failure.
                private var failed = false

                override fun onComplete() {
                    finishLoading(isRefresh, !failed)
                }

                private fun handleResponse(t: ResponseModel<List<CashHistoryRecord>>) {
                    if (!t.success) {
                        failed = true
                        return
                    }

                    onDataLoaded(isRefresh, page, t.data)
                }

                override fun onError(e: Throwable) {
                    finishLoading(isRefresh, false)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: ResponseModel<List<CashHistoryRecord>>) {
                    handleResponse(t)
                }
            })
    }
}
