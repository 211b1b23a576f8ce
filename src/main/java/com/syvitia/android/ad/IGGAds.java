package com.syvitia.android.ad;

import android.app.Application;
import android.content.Context;

import com.syvitia.android.ad.aop.RegisterAdContainer;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.config.ADSharedPrefConfig;
import com.syvitia.android.ad.mode.AdHeadParam;
import com.syvitia.android.ad.mode.SelfConfigListItem;
import com.syvitia.libs.base.utils.IGGLangUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IGGAds {

    public static boolean IsTestDevice = false;

    private static IGGAds iggAdsEntity = new IGGAds();

    private static List<String> preLoadUnitId = new CopyOnWriteArrayList<>();

    private String mUrl, mShowLang, mIronKey;
    private boolean initSucceed;
    private AdHeadParam adHeadParam;

    public static IGGAds getIGGAds() {
        return iggAdsEntity;
    }

    public static boolean enableFacebookAd = true;

    private IGGAds() {
    }

    public AdHeadParam getAdHeadParam() {
        return adHeadParam;
    }

    public boolean isInited() {
        return initSucceed;
    }

    /**
     * 优先更新加载的广告位
     */
    public void addPreLoadUnitId(String... adUnitId) {
        // Ids are appended without removing duplicates, so an id added twice is preloaded twice.
        // Ids added after the init thread reaches doPreload are not preloaded by init.
        preLoadUnitId.addAll(Arrays.asList(adUnitId));
    }

    public String getmIronKey() {
        return mIronKey;
    }

    public void init(String key, Application application, String url, String gameid, String clientkey, String showLang, ADSharedPrefConfig.BuildConfigAd buildConfig, ICompleteCallback completeCallback) {
        this.mUrl = url;
        this.mShowLang = showLang;
        this.mIronKey = key;

        adHeadParam = wrapHeadParam(url, gameid, clientkey, buildConfig);

        RegisterAdContainer.regist(application);

        // The config fetch, the init flag, the callback and the preload run in this order on one
        // background thread. The callback therefore fires off the main thread, and only after the
        // config request returns.
        new Thread(() -> {
            ServerApi.getAdConfigRespones(application);
            initSucceed = true;
            if (completeCallback != null)
                completeCallback.onInitializationComplete();

            doPreload(application);
        }).start();
    }

    public void init(String key, Application application, String url, String gameid, String clientkey, String showLang, ADSharedPrefConfig.BuildConfigAd buildConfig, ICompleteCallback completeCallback, boolean enableFacebookAd) {
        this.mUrl = url;
        this.mShowLang = showLang;
        this.mIronKey = key;

        adHeadParam = wrapHeadParam(url, gameid, clientkey, buildConfig);

        RegisterAdContainer.regist(application);

        // Same sequence as the other overload.
        new Thread(() -> {
            ServerApi.getAdConfigRespones(application);
            initSucceed = true;
            if (completeCallback != null)
                completeCallback.onInitializationComplete();

            doPreload(application);
        }).start();

    }

    private static AdHeadParam wrapHeadParam(String url, String gameid, String clientkey, ADSharedPrefConfig.BuildConfigAd buildConfig) {
        AdHeadParam adHeadParam = new AdHeadParam();
        // A null buildConfig throws here, and any value other than DEBUG or RELEASE leaves the app
        // id unset.
        switch (buildConfig) {
            case DEBUG:
                adHeadParam.setApp_id("10027");
                break;
            case RELEASE:
                adHeadParam.setApp_id("20023");
                break;
        }

        adHeadParam.setUrl(url);

        adHeadParam.setAd_app_id(gameid);
        adHeadParam.setApp_lang(IGGLangUtil.getSystemLanguage());
        adHeadParam.setKey(clientkey);

        return adHeadParam;
    }

    public void cacheSplashAD(Context context, int unitId) {
        ServerApi.getSplashlistRespones(context, unitId);
    }

    public String getmShowLang() {
        return mShowLang;
    }

    public void setmShowLang(String mShowLang) {
        this.mShowLang = mShowLang;
    }

    /**
     * 清除缓存的广告配置并重置配置更新时间
     */
    public void updateVersion(Context context) {
        SharedprefApi.removeAdConfig(context);

        SharedprefApi.setLastConfigTime(context, 0);
    }

    public interface ICompleteCallback {
        void onInitializationComplete();
    }

    public static void doPreload(Context context) {
        if (context == null || preLoadUnitId == null || preLoadUnitId.isEmpty())
            return;
        Context mContext;
        // The application context keeps the loaders from holding on to an Activity.
        mContext = context.getApplicationContext();

        HashMap<String, SelfConfigListItem> adConfig = Contrl.getAdConfig(mContext);

        if (adConfig != null) {
            for (String unit : preLoadUnitId) {
                SelfConfigListItem selfConfigListItem = adConfig.get(unit);
                if (selfConfigListItem != null) {
                    // Unit ids are parsed as int only after a config match, so a non-numeric id
                    // that is found in the config throws NumberFormatException on the init thread.
                    int unitId = Integer.parseInt(unit);
                    // Type 1 and any type not listed are skipped. The listener is null, so preload
                    // results are not reported back.
                    if (selfConfigListItem.getType() == 1) {
                        // 类型1不预加载
                    } else if (selfConfigListItem.getType() == 2) {
                        AdUtils.getInstance().loadInterstitialAd(mContext, unitId, null);
                    } else if (selfConfigListItem.getType() == 3) {
                        AdUtils.getInstance().loadNativeAd(mContext, unitId, null);
                    } else if (selfConfigListItem.getType() == 4) {
                        AdUtils.getInstance().loadRewardAd(mContext, unitId, null);
                    }
                }
            }
        }
    }
}
