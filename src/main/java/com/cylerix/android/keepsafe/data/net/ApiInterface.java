/*
 * Retrofit service declaring the app's server endpoints, all sent as POST. Each method returns an
 * RxJava Observable, except getUserIdCall, which returns a Call. Some replies are wrapped in
 * ResponseModel<T>, while others are parsed straight into their own model type. Methods that take
 * a @Body RequestBody have it sent by Retrofit as given, so the caller builds the body and its
 * content type beforehand.
 */
package com.cylerix.android.keepsafe.data.net;

import com.cylerix.android.keepsafe.data.Account;
import com.cylerix.android.keepsafe.data.model.ShareModel;
import com.cylerix.android.keepsafe.data.net.model.ConfigModel;
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel;
import com.cylerix.android.keepsafe.data.net.model.GameListModel;
import com.cylerix.android.keepsafe.data.net.model.I18nTextModel;
import com.cylerix.android.keepsafe.data.net.model.PushSetTokenModel;
import com.cylerix.android.keepsafe.data.net.model.SubscriptionListModel;
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel;
import com.cylerix.android.keepsafe.data.net.model.VersionModel;
import com.cylerix.android.keepsafe.lock.data.model.HotAppListModel;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.net.model.ResponseModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterface {
    /**
     * Same endpoint as getUserId, but as a Call, so the caller chooses between execute() for a
     * blocking request and enqueue() for a callback.
     */
    @POST("/user/getUserId")
    Call<ResponseModel<UserModel>> getUserIdCall();

    @POST("/user/getUserId")
    Observable<ResponseModel<UserModel>> getUserId();

    @POST("/device/setProperties")
    Observable<ResponseModel> setDeviceProperties(@Body RequestBody requestBody);

    @POST("/version/update")
    Observable<ResponseModel<VersionModel>> checkVersionUpdate();

    /**
     * The reply is parsed directly into PushSetTokenModel instead of a ResponseModel wrapper;
     * createOrder, verifyOrder and the other unwrapped methods work the same way.
     */
    @POST("/push/setToken")
    Observable<PushSetTokenModel> setPushToken(@Body RequestBody requestBody);

    @POST("/app/share")
    Observable<ResponseModel<ShareModel>> getAppShare();

    @POST("/subscription/createOrder")
    Observable<CreateOrderModel> createOrder(@Body RequestBody requestBody);

    @POST("/app/run")
    Observable<ResponseModel> reportAppRun();

    @POST("/subscription/verifyOrder")
    Observable<CreateOrderModel> verifyOrder(@Body RequestBody requestBody);

    @POST("/user/getUserLevel")
    Observable<ResponseModel<UserLevelModel>> getUserLevel();

    @POST("/library/gamelist")
    Observable<GameListModel> getGameList(@Body RequestBody requestBody);

    @POST("/subscription/getItems")
    Observable<SubscriptionListModel> getSubscriptionItems();

    @POST("/feedback/submit")
    Observable<ResponseModel> submitFeedback(@Body RequestBody requestBody);

    @POST("/report/recordWifiInfo")
    Observable<ResponseModel> recordWifiInfo(@Body RequestBody requestBody);

    @POST("/app/config")
    Observable<ConfigModel> getAppConfig();

    /**
     * Without a leading slash, Retrofit resolves this path against the base URL's path, while
     * slash-prefixed paths start at the host root; the mail and point endpoints below behave the
     * same way.
     */
    @POST("library/secretapplist")
    Observable<HotAppListModel> getSecretAppList(@Body RequestBody requestBody);

    @POST("/i18nText/all")
    Observable<I18nTextModel> getI18nText();

    @POST("mail/sendCode")
    Observable<ResponseModel> sendMailCode(@Body RequestBody requestBody);

    @POST("mail/verify")
    Observable<ResponseModel> verifyMail(@Body RequestBody requestBody);

    @POST("point/user/detail")
    Observable<ResponseModel<Account>> getAccountDetail();
}
