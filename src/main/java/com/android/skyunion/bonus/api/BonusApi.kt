/*
 * Retrofit interface for the points service, with every endpoint sent as POST. Each call returns
 * an RxJava Observable of the ResponseModel envelope from the base library, typed with the payload
 * of that endpoint. The Retrofit instance passed to BonusCenter.setRetrofit determines the base
 * URL these paths resolve against.
 */
package com.android.skyunion.bonus.api

import com.android.skyunion.bonus.data.CashHistoryBody
import com.android.skyunion.bonus.data.EarningId
import com.android.skyunion.bonus.data.EmailBody
import com.android.skyunion.bonus.data.Exchange
import com.android.skyunion.bonus.data.FinishResult
import com.android.skyunion.bonus.data.PointHistoryBody
import com.android.skyunion.bonus.data.TasksData
import com.android.skyunion.bonus.data.WithdrawalBeanWrapper
import com.android.skyunion.bonus.data.WithdrawalBody
import com.android.skyunion.bonus.data.db.CashHistoryRecord
import com.android.skyunion.bonus.data.db.PointHistoryRecord
import com.skyunion.android.base.net.model.ResponseModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface BonusApi {

    @POST("/point/task/list")
    fun taskList(): Observable<ResponseModel<TasksData>>

    @POST("/point/withdrawal/exchangeList")
    fun fastExchangeList(): Observable<ResponseModel<List<Exchange>>>

    /**
     * The request body is serialized by the Retrofit converter, and the history arrives as a list
     * of local db record types.
     */
    @POST("/point/earning/history")
    fun pointHistory(@Body body: PointHistoryBody): Observable<ResponseModel<List<PointHistoryRecord>>>

    @POST("/point/withdrawal/history")
    fun cashHistory(@Body body: CashHistoryBody): Observable<ResponseModel<List<CashHistoryRecord>>>

    /**
     * Under Retrofit's URL rules, a path without a leading slash resolves relative to the base
     * URL's path, while the other endpoints here resolve from the host root.
     */
    @POST("point/withdrawal/apply")
    fun withdrawal(@Body body: WithdrawalBody?): Observable<ResponseModel<WithdrawalBeanWrapper>>

    /**
     * The taskType string is inserted into the path segment, and Retrofit URL-encodes it.
     */
    @POST("/point/task/done/{taskType}")
    fun finishTask(@Path("taskType") taskType: String): Observable<ResponseModel<FinishResult>>

    @POST("/point/user/edit")
    fun setPaypalEmail(@Body body: EmailBody): Observable<ResponseModel<Any>>?

    @POST("/point/task/doubleit")
    fun doublePoints(@Body body: EarningId): Observable<ResponseModel<Any>>
}
