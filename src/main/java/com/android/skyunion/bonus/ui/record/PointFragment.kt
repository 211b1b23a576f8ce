/*
 * Loads the points history one page at a time through the bonus API and feeds the replies into the
 * paging base class. The call is made on the IO scheduler and observed on the main thread, so the
 * base class updates its views on that thread.
 */
package com.android.skyunion.bonus.ui.record

import com.android.skyunion.bonus.core.InternalBonusCenter
import com.android.skyunion.bonus.data.PointHistoryBody
import com.android.skyunion.bonus.data.db.PointHistoryRecord
import com.skyunion.android.base.net.model.ResponseModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PointFragment : AbsRecordPagerFragment<PointHistoryRecord>() {

    override fun onResume() {
        super.onResume()
        // 统计
        InternalBonusCenter.eventReport(6)
    }

    /**
     * Returning null starts the list empty, so onResume in the base class pulls the first page.
     */
    override fun getRecords(): List<PointHistoryRecord>? {
        return null
    }

    override fun getItemKey(item: PointHistoryRecord?) = item?.id ?: 0L

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData(isRefresh: Boolean) {
        // These locals shadow the base properties. A refresh resets to page 1 and lastId 0;
        // otherwise page 4 follows page 3, sent with page 3's last key.
        val page = if (isRefresh) 1 else page + 1
        val lastId = if (isRefresh) 0L else lastId
        InternalBonusCenter.getBonusApi()?.pointHistory(PointHistoryBody(page, lastId, pageSize))
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object: Observer<ResponseModel<List<PointHistoryRecord>>> {
                // Records an unsuccessful reply, so onComplete passes failure to finishLoading;
                // onError reports failure directly.
                private var failed = false

                override fun onComplete() {
                    finishLoading(isRefresh, !failed)
                }

                private fun handleResponse(t: ResponseModel<List<PointHistoryRecord>>) {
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

                override fun onNext(t: ResponseModel<List<PointHistoryRecord>>) {
                    handleResponse(t)
                }
            })
    }
}
