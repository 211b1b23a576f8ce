/*
 * Gives the app's remote calls one shared access point. Each public method passes its arguments to
 * a Retrofit interface built on the base class's retrofit and returns the resulting Observable or
 * Call, so nothing is sent until the caller subscribes or executes. Request objects become JSON
 * bodies through toJsonBody. This class supplies the header interceptor and the response converter
 * factory to the base. getInstance creates the instance lazily through a holder class.
 */
package com.cylerix.android.keepsafe.data;

import android.text.TextUtils;

import com.cylerix.android.keepsafe.data.model.SetTokenModel;
import com.cylerix.android.keepsafe.data.model.ShareModel;
import com.cylerix.android.keepsafe.data.net.ApiInterface;
import com.cylerix.android.keepsafe.data.net.DefaultJsonResponseBodyConverter;
import com.cylerix.android.keepsafe.data.net.KtHttpHeaderInterceptor;
import com.cylerix.android.keepsafe.data.net.model.ConfigModel;
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel;
import com.cylerix.android.keepsafe.data.net.model.FeedbackModel;
import com.cylerix.android.keepsafe.data.net.model.GameListModel;
import com.cylerix.android.keepsafe.data.net.model.I18nTextModel;
import com.cylerix.android.keepsafe.data.net.model.PushSetTokenModel;
import com.cylerix.android.keepsafe.data.net.model.SubscriptionListModel;
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel;
import com.cylerix.android.keepsafe.data.net.model.VersionModel;
import com.cylerix.android.keepsafe.lock.data.model.HotAppListModel;
import com.google.gson.Gson;
import com.skyunion.android.base.BaseApp;
import com.skyunion.android.base.common.PropertiesModel;
import com.skyunion.android.base.common.UserModel;
import com.skyunion.android.base.net.BaseDataManager;
import com.skyunion.android.base.net.interceptor.HeaderInterceptor;
import com.skyunion.android.base.net.model.ResponseModel;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Converter;

public class DataManager extends BaseDataManager {

    /**
     * The JVM initializes this holder only when instance is first read, so the DataManager is
     * built on the first getInstance call, and class initialization makes that happen once even
     * across threads. The public constructor can still make more instances.
     */
    private static class DataManagerHolder {
        private static DataManager instance = new DataManager();
    }

    /**
     * Field initializers run after super(...) returns, so retrofit must already be built by the
     * base constructor when this line runs.
     */
    private ApiInterface apiService = retrofit.create(ApiInterface.class);

    public static DataManager getInstance() {
        return DataManager.DataManagerHolder.instance;
    }

    public DataManager() {
        // BaseApp.getInstance() must already return the running application before the first
        // getInstance call, or construction fails here.
        super(BaseApp.getInstance().getContext(), "https://webapi.example");
    }

    @Override
    public HeaderInterceptor createHeaderInterceptor() {
        return new KtHttpHeaderInterceptor();
    }

    @Override
    protected Converter.Factory createConverterFactory(Gson gson) {
        return DefaultJsonResponseBodyConverter.create(gson);
    }

    public Observable<ResponseModel> getSafeInfo() {
        return apiService.reportAppRun();
    }

    public Observable<ResponseModel<UserModel>> getUserInfo() {
        return apiService.getUserId();
    }

    public Call<ResponseModel<UserModel>> getUserInfoCall() {
        return apiService.getUserIdCall();
    }

    public Observable<ResponseModel> uploadProperties(PropertiesModel model) {
        return apiService.setDeviceProperties(toJsonBody(model));
    }

    public Observable<ResponseModel<ShareModel>> getShareInfo() {
        return apiService.getAppShare();
    }

    public Observable<ResponseModel> submitFeedback(FeedbackModel feedbackModel) {
        return apiService.submitFeedback(toJsonBody(feedbackModel));
    }

    public Observable<ResponseModel<VersionModel>> getVersionInfo() {
        return apiService.checkVersionUpdate();
    }

    public Observable<PushSetTokenModel> uploadPushToken(SetTokenModel model) {
        return apiService.setPushToken(toJsonBody(model));
    }

    public Observable<ResponseModel<UserLevelModel>> getUserLevel() {
        return apiService.getUserLevel();
    }

    public Observable<SubscriptionListModel> getSubscriptionList() {
        return apiService.getSubscriptionItems();
    }

    public Observable<ConfigModel> getConfig() {
        return apiService.getAppConfig();
    }

    public Observable<I18nTextModel> getI18nText() {
        return apiService.getI18nText();
    }

    public Observable<CreateOrderModel> createOrder(Object postBody) {
        return apiService.createOrder(toJsonBody(postBody));
    }

    public Observable<CreateOrderModel> createSubscriptionOrder(Object postBody) {
        return apiService.verifyOrder(toJsonBody(postBody));
    }

    public Observable<GameListModel> getGameList() {
        // An empty string becomes the body {} in toJsonBody, so this call sends an empty JSON
        // object rather than a JSON string.
        return apiService.getGameList(toJsonBody(""));
    }

    public Observable<ResponseModel> reportEvent(Object postBody) {
        return apiService.recordWifiInfo(toJsonBody(postBody));
    }

    public Observable<HotAppListModel> getHotAppList() {
        return apiService.getSecretAppList(toJsonBody(""));
    }

    public Observable<ResponseModel> postRecord(Object postBody) {
        return apiService.sendMailCode(toJsonBody(postBody));
    }

    public Observable<ResponseModel> postAction(Object data) {
        return apiService.verifyMail(toJsonBody(data));
    }

    public Observable<ResponseModel<Account>> getAccountInfo() {
        return apiService.getAccountDetail();
    }

    /**
     * 数据转json
     * @param data 数据
     */
    private RequestBody toJsonBody(Object data) {
        // Traced cases: null gives "{}", "" gives "{}", the string abc gives "\"abc\"" because
        // Gson quotes strings, and any other object gives its Gson field mapping. A new Gson is
        // built on every call.
        String json = data == null ? "{}" : ((data instanceof String && TextUtils.isEmpty((String) data)) ? "{}" : new Gson().toJson(data));
        // The body is sent with a JSON content type, and the text is encoded as UTF-8 as the media
        // type states.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
}
