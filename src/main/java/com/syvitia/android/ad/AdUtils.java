/*
 * Caches one ad view per unit id and drives its load and show cycle for banner, interstitial,
 * native, reward and splash ads. A load call reuses a cached view of the same class: it reloads
 * when that view has failed, reports success at once when it is loaded, and otherwise lets the
 * running load continue. A cached view of another class, or no cached view, gets a fresh one.
 * Showing or popping an ad of the expected type removes its entry and calls IGGAds.doPreload.
 * adLoadingTimeMap holds each load's start time, so a load still running after 20 seconds counts
 * as failed.
 */
package com.syvitia.android.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.mode.SplashTheme;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.android.ad.statistics.TagException;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfSplashView;
import com.syvitia.android.ad.view.BaseView;
import com.syvitia.android.ad.view.show.AdSize;
import com.syvitia.android.ad.view.show.ShowAdView;
import com.syvitia.android.ad.view.show.ShowAdViewBanner;
import com.syvitia.android.ad.view.show.ShowAdViewInterstitial;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.ad.view.show.ShowAdViewReward;
import com.syvitia.android.ad.view.show.ShowAdViewSplash;

public class AdUtils {
    /**
     * The constructor is also public, and each new AdUtils starts with its own empty maps.
     */
    private static AdUtils instance;
    /**
     * Milliseconds a load may stay in the loading state before isLoading stops counting it: 20 *
     * 1000 = 20,000.
     */
    private final long ExpirationTime = 20 * 1000;//20S
    /**
     * Written together with adLoadMap by the init methods, and removed with it when an ad is
     * shown, popped or destroyed.
     */
    private SparseArray<Long> adLoadingTimeMap = new SparseArray<>();//保存起止时间，如果加载20S后未完成，则重新加载
    /**
     * Holds one view per unit id, so loading another ad type for the same id replaces the cached
     * view.
     */
    private SparseArray<ShowAdView> adLoadMap = new SparseArray<>();
    private boolean isMute = false;


    public static AdUtils getInstance() {
        if (instance == null) {
            synchronized (AdUtils.class) {
                if (instance == null) {
                    instance = new AdUtils();
                }
            }
        }
        return instance;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public AdUtils() {
    }

    /**
     * The view is cached only after loadBanner returns, so an AdInitException leaves any earlier
     * view for this unit in place, and the next load call examines that one again. A failure here
     * only notifies the listener, with 1 as the first argument; no TagException is sent.
     */
    private void initBannerAd(Activity activity, AdSize size, int unitid, IGoogleAdmob iGoogleAdmob) {
        try {
            ShowAdViewBanner sadv = new ShowAdViewBanner(activity, unitid, iGoogleAdmob);
            sadv.loadBanner(size);
            adLoadMap.put(unitid, sadv);
            adLoadingTimeMap.put(unitid, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null)
                iGoogleAdmob.initAdFail(1, unitid, e.errorCode);
        }
    }

    /**
     * 加载Banner广告
     */
    public synchronized void loadBannerAd(Activity activity, AdSize size, int unitid, IGoogleAdmob iGoogleAdmob) {
        // The cached banner gets the new listener first. If it has failed, a new banner is built;
        // if it is loaded, loadAdSuccess(1, unitid) is reported at once. If it is still inside its
        // 20-second window, nothing is reported now.
        ShowAdView sadv = adLoadMap.get(unitid);
        if (sadv instanceof ShowAdViewBanner) {
            sadv.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(sadv, unitid)) {
                //加载失败后，重新加载
                initBannerAd(activity, size, unitid, iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null)
                iGoogleAdmob.loadAdSuccess(1, unitid);
        } else {
            initBannerAd(activity, size, unitid, iGoogleAdmob);
        }
    }

    /**
     * 显示Banner广告
     */
    public ShowAdView showBannerAd(ViewGroup parent, int unitid, String position) {
        // The entry is removed before the type check, so a cached view of another type is also
        // dropped and returned as is; a missing entry returns null.
        ShowAdView sadv = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
        if (sadv instanceof ShowAdViewBanner) {
            sadv.app_ad_position = position;
            ((ShowAdViewBanner) sadv).showBanner(parent);
            IGGAds.doPreload(parent.getContext());
        }
        return sadv;
    }

    /**
     * Returns false when nothing is cached; otherwise it returns the view's own isAdLoading(),
     * without the 20-second limit that isLoading applies.
     */
    public boolean isAdLoading(int unitid) {
        ShowAdView sadv = adLoadMap.get(unitid);
        if(sadv == null){
            return false;
        }else{
            return sadv.isAdLoading();
        }
    }

    public boolean isLoadedAd(int unitid) {
        ShowAdView sadv = adLoadMap.get(unitid);
        return sadv != null && sadv.isLoaded();
    }


    /**
     * No cached view counts as failed, so a unit that was never loaded gives true.
     */
    public boolean isAdLoadedFail(int unitid) {
        ShowAdView sadv = adLoadMap.get(unitid);
        if (sadv == null) return true;
        return isLoadFail(sadv, unitid);
    }

    /**
     * A view is failed when it is neither inside a load window nor loaded, so a view still loading
     * after more than 20 seconds is reloaded by the load methods.
     */
    private boolean isLoadFail(ShowAdView sadv, int unitid) {
        return !isLoading(sadv, unitid) && !sadv.isLoaded();
    }

    private boolean isLoading(ShowAdView sadv, int unitid) {
        // With the load started at t, a check at t + 15,000 ms gives 15,000 <= 20,000 and counts
        // as loading; at t + 25,000 ms it gives false. A view that reports not loading never
        // counts as loading.
        if (sadv.isAdLoading()) {
            //如果加载超过20S，重新加载
            return System.currentTimeMillis() - adLoadingTimeMap.get(unitid) <= ExpirationTime;
        } else
            return false;
    }

    public ShowAdView getShowAdView(int unitid) {
        return adLoadMap.get(unitid);
    }

    /**
     * Same caching order as initBannerAd. A failure notifies the listener with 2 as the first
     * argument and also sends a TagException carrying the exception message through ADIGGAgent.
     */
    private void initInterstitialAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        try {

            ShowAdViewInterstitial sadv = new ShowAdViewInterstitial(context, unitid, iGoogleAdmob);
            sadv.loadInterstitialAd();
            adLoadMap.put(unitid, sadv);
            adLoadingTimeMap.put(unitid, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null) {
                iGoogleAdmob.initAdFail(2, unitid, e.errorCode);
            }
            TagException tagException = new TagException();
            tagException.requestBody = e.getMessage();
            ADIGGAgent.getIGGAgent().onEvent(tagException);
        }
    }

    /**
     * 加载全屏广告
     */
    public synchronized void loadInterstitialAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {

        // Follows the same three cases as loadBannerAd, reporting success with 2 as the first
        // argument.
        ShowAdView sadv = adLoadMap.get(unitid);
        if (sadv instanceof ShowAdViewInterstitial) {
            sadv.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(sadv, unitid)) {
                //加载失败后，重新加载
                initInterstitialAd(context, unitid, iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(2, unitid);
            }
        } else {
            initInterstitialAd(context, unitid, iGoogleAdmob);
        }
    }

    /**
     * 显示全屏广告
     */
    public boolean showInterstitialAd(int unitid, String position) {
        // The entry is removed only when showInterstitialAd() reports a show; otherwise the view
        // stays cached for a later call. The result is true whenever an interstitial was cached.
        ShowAdView sadv = adLoadMap.get(unitid);
        if (sadv instanceof ShowAdViewInterstitial) {
            sadv.app_ad_position = position;
            boolean isShow = ((ShowAdViewInterstitial) sadv).showInterstitialAd();
            if (isShow) {
                adLoadMap.remove(unitid);
                adLoadingTimeMap.remove(unitid);
                IGGAds.doPreload(sadv.getContext());
            }
            return true;
        }
        return false;
    }

    public BaseView showAdByAdActivity(Activity activity, int unitid, String position) {
        // Accepts a cached view of any type, removes the entry first, and returns null when
        // nothing was cached.
        ShowAdView sadv = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
        if (sadv != null) {
            sadv.app_ad_position = position;
            BaseView baseView = sadv.showSelfAdActivity(activity);
            IGGAds.doPreload(sadv.getContext());
            return baseView;
        }
        return null;
    }


    public boolean showSplash(Activity activity, int unitid, SplashTheme splashTheme, IGoogleAdmob iGoogleAdmob) {
        // ServerApi is called for the splash list and the start report, and then the item already
        // held by Contrl.getSplashCache is used. With no cached item, initAdFail with 3 as the
        // first argument is reported and false is returned.
        ServerApi.getSplashlistRespones(activity.getApplicationContext(), unitid);
        ServerApi.adActivityStartReport(activity.getApplicationContext(), unitid);
        GetAdListItem getAdListItem = Contrl.getSplashCache(activity.getApplicationContext());
        if (getAdListItem == null) {
            iGoogleAdmob.initAdFail(3, unitid, -10005);
            return false;
        }
        ShowAdViewSplash splashView = new ShowAdViewSplash(activity, unitid, iGoogleAdmob);
        getAdListItem.setSplashTheme(splashTheme);
        splashView.loadHandleSelf(getAdListItem);
        // Cached without a load time, replacing any view stored for this unit id.
        adLoadMap.put(unitid, splashView);
        splashView.showAdActivity();
        return true;
    }

    /**
     * 显示自渲染开屏view
     */
    public boolean showSplashView(Activity activity, int unitid, SplashTheme splashTheme, IGoogleAdmob iGoogleAdmob) {
        // Same steps as showSplash up to the cache lookup, but a null listener is allowed and the
        // view is not put into adLoadMap. onShowAd with 3 as the first argument follows right
        // after setup.
        ServerApi.getSplashlistRespones(activity.getApplicationContext(), unitid);
        ServerApi.adActivityStartReport(activity.getApplicationContext(), unitid);
        GetAdListItem getAdListItem = Contrl.getSplashCache(activity.getApplicationContext());
        if (getAdListItem == null) {
            if (iGoogleAdmob != null)
                iGoogleAdmob.initAdFail(3, unitid, -10005);
            return false;
        }
        getAdListItem.setSplashTheme(splashTheme);
        AdSelfSplashView adSelfSplashView = new AdSelfSplashView(activity, getAdListItem, iGoogleAdmob);
        adSelfSplashView.unitid = unitid;
        adSelfSplashView.initAdSelfSplash(unitid, activity);
        if (iGoogleAdmob != null) {
            iGoogleAdmob.onShowAd(3, unitid);
        }
        return true;
    }

    /**
     * 是否需要显示开屏广告
     */
    public boolean isSplashCache(Context context) {
        // No cached item gives false. An item without a video URL is ready at once; one with a URL
        // is ready only when MediaPreloadUtils reports that URL as cached.
        GetAdListItem item = Contrl.getSplashCache(context);
        if (item == null) return false;
        String videoUrl = item.getVideoUrl();
        if (!TextUtils.isEmpty(videoUrl)) {
            return MediaPreloadUtils.isCached(context, videoUrl);
        }
        return true;
    }

    /**
     * iGoogleAdmob may be null. Failures report type 3 and log a
     * TagException.
     */
    private void initNativeAd(Context context, int nativeViewType, int unitid, IGoogleAdmob iGoogleAdmob) {
        try {
            ShowAdViewNative sadv = new ShowAdViewNative(context, unitid, iGoogleAdmob);
            sadv.loadNativeAd(nativeViewType);
            adLoadMap.put(unitid, sadv);
            adLoadingTimeMap.put(unitid, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null)
                iGoogleAdmob.initAdFail(3, unitid, e.errorCode);
            TagException tagException = new TagException();
            tagException.requestBody = e.getMessage();
            ADIGGAgent.getIGGAgent().onEvent(tagException);
        }
    }

    /**
     * 加载native广告（默认为小模版）
     */
    public synchronized void loadNativeAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        // Same three cases as loadBannerAd, with 3 as the first argument; a new view uses
        // ShowAdViewNative.TYPE_SMALL.
        ShowAdView sadv = adLoadMap.get(unitid);
        if (sadv instanceof ShowAdViewNative) {
            sadv.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(sadv, unitid)) {
                //加载失败后，重新加载
                initNativeAd(context, ShowAdViewNative.TYPE_SMALL, unitid, iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(3, unitid);
            }
        } else {
            initNativeAd(context, ShowAdViewNative.TYPE_SMALL, unitid, iGoogleAdmob);
        }
    }

    /**
     * 加载native广告（可自选模版类型）
     */
    public synchronized void loadNativeAd(Context context, int unitid, int nativeViewType, IGoogleAdmob iGoogleAdmob) {
        // nativeViewType is used only when a new view is built; a reused native view keeps the
        // type it was loaded with.
        ShowAdView sadv = adLoadMap.get(unitid);
        if (sadv instanceof ShowAdViewNative) {
            sadv.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(sadv, unitid)) {
                //加载失败后，重新加载
                initNativeAd(context, nativeViewType, unitid, iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(3, unitid);
            }
        } else {
            initNativeAd(context, nativeViewType, unitid, iGoogleAdmob);
        }
    }

    /**
     * 显示自渲染Native广告view
     */
    public boolean showNativeAd(ViewGroup parent, int unitid, int nativeViewType, int vieww, int viewh, String position) {
        // Removes the entry whatever its type; only a native view is shown, with the given
        // template type and size, and the result tells whether that happened.
        ShowAdView sadv = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
        if (sadv instanceof ShowAdViewNative) {
            sadv.app_ad_position = position;
            ((ShowAdViewNative) sadv).showNativeAd(parent, nativeViewType, vieww, viewh);
            cacheNativeAd(unitid, (ShowAdViewNative) sadv);
            IGGAds.doPreload(sadv.getContext());
            return true;
        }
        return false;
    }

    /**
     * 自定义自渲染广告样式，并显示
     * @param unitid              广告id
     * @param mdpi_id             中分辨率自定义模版id
     * @param hdpi_id             高分辨率自定义模版id
     * @param xhdpi_id            超高分辨率自定义模版id
     * @param xxhdpi_id           超超高分辨率自定义模版id
     * @param customTemplateTitle 自定义模版名称
     */
    public boolean showNativeAdCustomLayout(ViewGroup parent, int unitid, int mdpi_id, int hdpi_id, int xhdpi_id, int xxhdpi_id, String customTemplateTitle) {
        // The four layout ids, one per density bucket, go straight to the native view; with no
        // position parameter, app_ad_position is left as it was.
        ShowAdView sadv = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
        if (sadv instanceof ShowAdViewNative) {
            ShowAdViewNative item = (ShowAdViewNative) sadv;
            item.showNativeAdCustomTemplateView(parent, mdpi_id, hdpi_id, xhdpi_id, xxhdpi_id, customTemplateTitle);
            cacheNativeAd(unitid, item);
            IGGAds.doPreload(sadv.getContext());
            return true;
        }
        return false;
    }

    /**
     * Same caching order and failure reporting as initInterstitialAd, with 4 as the first
     * argument.
     */
    private void initRewardAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        try {
            ShowAdViewReward showAdView = new ShowAdViewReward(context, unitid, iGoogleAdmob);
            showAdView.loadRewardedAd();
            adLoadMap.put(unitid, showAdView);
            adLoadingTimeMap.put(unitid, System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if (iGoogleAdmob != null)
                iGoogleAdmob.initAdFail(4, unitid, e.errorCode);
            TagException tagException = new TagException();
            tagException.requestBody = e.getMessage();
            ADIGGAgent.getIGGAgent().onEvent(tagException);
        }
    }

    /**
     * 加载激励广告
     */
    public synchronized void loadRewardAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob) {
        // Same three cases as loadBannerAd, reporting success with 4.
        ShowAdView sadv = adLoadMap.get(unitid);
        if (sadv instanceof ShowAdViewReward) {
            sadv.setiGoogleAdmob(iGoogleAdmob);
            if (isLoadFail(sadv, unitid)) {
                //加载失败后，重新加载
                initRewardAd(context, unitid, iGoogleAdmob);
            } else if (isLoadedAd(unitid) && iGoogleAdmob != null) {
                iGoogleAdmob.loadAdSuccess(4, unitid);
            }
        } else {
            initRewardAd(context, unitid, iGoogleAdmob);
        }
    }

    /**
     * 显示激励广告
     */
    public boolean showRewardAd(Activity activity, ViewGroup parent, int unitid, String position) {
        // Removes the entry whatever its type; a reward view is shown into parent with the given
        // activity.
        ShowAdView sadv = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
        if (sadv instanceof ShowAdViewReward) {
            sadv.app_ad_position = position;
            ((ShowAdViewReward) sadv).showRewardedAd(activity, parent);
            IGGAds.doPreload(sadv.getContext());
            return true;
        }
        return false;
    }

    public boolean isAdmobChannel(int unitid){
        // Returns true only when a view is cached and its getLoadedChannel() returns 2; the entry
        // stays in place.
        ShowAdView sadv = adLoadMap.get(unitid);
        if (sadv == null) return false;
        return sadv.getLoadedChannel() == 2;
    }

    @Nullable
    public ShowAdViewNative popNativeAdAd(int unitid) {
        // Hands a cached native view to the caller without checking isLoaded(). The entry is
        // removed even when it holds another type, and null is then returned.
        ShowAdView sadv = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
        if (sadv instanceof ShowAdViewNative) {
            ShowAdViewNative item = (ShowAdViewNative) sadv;
            cacheNativeAd(unitid, item);
            IGGAds.doPreload(sadv.getContext());
            return item;
        } else {
            return null;
        }
    }

    public void destroyBanner(int unitid) {
        // Only a cached banner is destroyed and removed; any other cached type is left untouched.
        ShowAdView sadv = adLoadMap.get(unitid);
        if (sadv instanceof ShowAdViewBanner) {
            ((ShowAdViewBanner) sadv).destroyBanner();
            adLoadMap.remove(unitid);
            adLoadingTimeMap.remove(unitid);
        }
    }

    private void cacheNativeAd(int unitid, ShowAdViewNative item) {
    }

    public void clearCacheByUnitid(int unitid) {
        ShowAdView item = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        if (item instanceof ShowAdViewNative) {
            destroyAd(item);
        }
        destroyUsedNativeAd(unitid);

    }

    private void destroyAd(ShowAdView item) {
    }

    public void destroyUsedNativeAd(int unitid) {
    }
}
